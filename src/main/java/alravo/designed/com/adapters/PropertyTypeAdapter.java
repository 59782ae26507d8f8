/*
 * Binds each PropertyType to a CheckedTextView with an English or Arabic title, and sets its
 * checked state from isSelected on every bind. A tap only reports the adapter position to the
 * listener. Nothing here clears other entries' flags, so only one checked row holds only as long
 * as the flags themselves keep it that way.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.PropertyTypeResponse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Single-choice list of property categories; the row title is checked when its type is selected.
 */
public class PropertyTypeAdapter extends RecyclerView.Adapter<PropertyTypeAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept, not a copy. Rows show flag changes only after a notify call.
     */
    private ArrayList<PropertyTypeResponse.PropertyType> list;
    OnItemClickListener mOnItemClickListener;

    public PropertyTypeAdapter(Context context, ArrayList<PropertyTypeResponse.PropertyType> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.property_type_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PropertyTypeResponse.PropertyType propertyType = list.get(position);
        holder.tvTitle.setText(LocaleHelper.isEnglish(mContext) ? propertyType.getTitle() : propertyType.getTitleAr());
        // Reapplied on every bind, since a recycled row would otherwise keep the checked state of
        // the entry it showed before.
        holder.tvTitle.setChecked(propertyType.isSelected());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CheckedTextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (CheckedTextView) view.findViewById(R.id.tvTitle);
            // Only the title is clickable, not the whole row.
            tvTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored. getAdapterPosition may be NO_POSITION
            // (-1) during an update, and that value is passed on as is.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
