/*
 * Shows each facility title in a language chosen once when the adapter is built. Rows have no
 * click handling and no selection state.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.PropertyFacilities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Read-only list of a property's facilities.
 */
public class PropertyFacilityViewAdapter extends RecyclerView.Adapter<PropertyFacilityViewAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<PropertyFacilities> list;
    /**
     * Read only once, in the constructor. A language change after the adapter is created does not
     * affect it; a new adapter picks up the new language.
     */
    boolean isEnglish;

    public PropertyFacilityViewAdapter(Context context, ArrayList<PropertyFacilities> list) {
        mContext = context;
        // The list is held by reference, so rows follow its contents after a notify.
        this.list = list;
        isEnglish = LocaleHelper.isEnglish(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.facility_view_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PropertyFacilities facility = list.get(position);
        // Uses the English title when isEnglish is true and the Arabic title otherwise, for every
        // row alike.
        holder.tvTitle.setText(isEnglish ? facility.getTitle() : facility.getTitleAr());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
