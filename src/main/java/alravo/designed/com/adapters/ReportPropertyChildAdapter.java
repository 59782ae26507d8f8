/*
 * Binds a list of Report items as single-choice rows, each showing the English or Arabic title and
 * a radio button. The language is read once, in the constructor. A tap on a row's container saves
 * that row's adapter position in selectedPosition and rebinds every row, so only that row stays
 * checked. It then passes the tapped view and the position to the registered listener, if there is
 * one. ReportPropertyAdapter reuses all of this for ReportData lists.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.Report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The sub-options of the chosen report issue; the chosen one is checked.
 */
public class ReportPropertyChildAdapter extends RecyclerView.Adapter<ReportPropertyChildAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held as given. Rows index it by adapter position, so it must not change without a notify
     * call.
     */
    private ArrayList<? extends Report> list;
    OnItemClickListener mOnItemClickListener;
    /**
     * Starts at -1, which matches no position, so no row is checked until the first tap.
     */
    int selectedPosition = -1;
    /**
     * Fixed at construction, so a language change shows only in a new adapter.
     */
    boolean isEnglish;

    public ReportPropertyChildAdapter(Context context, ArrayList<? extends Report> list) {
        mContext = context;
        this.list = list;
        isEnglish = LocaleHelper.isEnglish(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_property_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Report report = list.get(position);
        holder.tvTitle.setText(isEnglish ? report.getTitle() : report.getTitleAr());
        // Set to false as well as true because holders are recycled. Otherwise a reused row could
        // keep an old check.
        holder.rbSelected.setChecked(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llContainer;
        RadioButton rbSelected;
        TextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
            rbSelected = (RadioButton) view.findViewById(R.id.rbSelected);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            // The whole row container takes the tap, so the listener gets the container view, not
            // the radio button.
            llContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read before notifyDataSetChanged, which leaves the position unknown until relaid out
            selectedPosition = getAdapterPosition();
            // Rebinding all rows is what clears the check on the row chosen before.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, selectedPosition);
            }
        }
    }
}
