/*
 * Binds each AppCurrency to a row whose title is English or Arabic, depending on
 * LocaleHelper.isEnglish. A tick on the row follows that entry's isSelected flag. The adapter
 * never changes isSelected itself; taps on a title only report the row position to the listener
 * set through setOnItemClickListener.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.AppCurrency;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Currency rows; a tap on the title is passed on with the row position, the chosen one is ticked.
 */
public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept, not a copy. Changes to it show after a notify call.
     */
    private ArrayList<AppCurrency> list;

    OnItemClickListener mOnItemClickListener;

    public CurrencyAdapter(Context context, ArrayList<AppCurrency> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.currency_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppCurrency appCurrency = list.get(position);
        holder.tvTitle.setText(LocaleHelper.isEnglish(mContext) ? appCurrency.getTitle() : appCurrency.getTitleAr());
        // INVISIBLE rather than GONE keeps the tick's space, so the row layout does not shift when
        // the tick toggles.
        holder.tvSelected.setVisibility(appCurrency.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTitle, tvSelected;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvSelected = (TextView) view.findViewById(R.id.tvSelected);
            // Only the title takes the tap, not the whole row.
            tvTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the adapter is updating, and that value is
            // passed on unchanged.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
