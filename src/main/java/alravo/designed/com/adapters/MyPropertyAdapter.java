/*
 * Binds the owner's properties to rows that show a background photo, title, description, a price
 * line, and counts of views, calls, favorites and requests. The language of the currency label is
 * fixed at construction from LocaleHelper. Taps on the photo, the edit link, the more button or
 * the whole row all go to one OnItemClickListener, which tells them apart by the view it is given.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.Property;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyPropertyAdapter extends RecyclerView.Adapter<MyPropertyAdapter.MyViewHolder> {

    private Context mContext;
    private List<Property> propertyItems;
    OnItemClickListener mOnItemClickListener;
    String strPerMonth = "";
    String strCurrencyUnit = "";
    boolean isEnglish;

    public MyPropertyAdapter(Context mContext, List<Property> list) {
        this.mContext = mContext;
        this.propertyItems = list;
        strCurrencyUnit = Helper.getAppCurrency(mContext);
        // This is read once here, so a language change made after the adapter is built does not
        // show until a new adapter replaces it.
        isEnglish = LocaleHelper.isEnglish(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_property_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Property property = propertyItems.get(position);

        // Only the first photo is used. With no photos, any pending Glide load is cleared before
        // the placeholder is set, so it cannot overwrite the placeholder.
        if (property.getPhotos() != null && property.getPhotos().size() > 0)
            Glide.with(mContext).load(property.getPhotos().get(0).getImage()).into(holder.ivPropertyBg);
        else {
            Glide.clear(holder.ivPropertyBg);
            holder.ivPropertyBg.setImageResource(R.drawable.property_placeholder);
        }

        StringBuilder priceDetail = new StringBuilder();

        // POA is shown when the poa flag is 1 or the price string is empty or "0"; price must not
        // be null. Otherwise the text comes from the base price, not from price. It is formatted
        // by Helper and followed by a space and the English or Arabic currency name.
        if (property.getPoa() == 1 || property.getPrice().isEmpty() || property.getPrice().equalsIgnoreCase("0"))
            priceDetail.append(mContext.getString(R.string.poa));
        else
            priceDetail.append(Helper.getFormattedPrice(property.getBasePrice()) + " "
                    + (isEnglish ? property.getBaseCurrencyName() : property.getBaseCurrencyNameAr()));

        // The rent suffix is added after either branch, so a rented POA property reads as the POA
        // text, then "/", then the rent type from Helper.getRentType.
        if (property.isRent())
            priceDetail.append("/" + Helper.getRentType(mContext,property.getRentType()));

        holder.tvPropertyTitle.setText(property.getTitle());
        holder.tvPropertyAvailability.setText(property.getDescription());
        holder.tvPropertyPrice.setText(priceDetail);
        // String.valueOf turns each count into text. Passing an int straight to setText would
        // instead look it up as a string resource id.
        holder.tvPropertyView.setText(String.valueOf(property.getViews()));
        holder.tvPropertyCalls.setText(String.valueOf(property.getCalls()));
        holder.tvPropertyWishlistCount.setText(String.valueOf(property.getFavoriteCount()));
        holder.tvPropertyRequest.setText(String.valueOf(property.getRequests()));
    }

    @Override
    public int getItemCount() {
        return propertyItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivPropertyBg;
        TextView tvPropertyTitle;
        TextView tvPropertyAvailability;
        TextView tvPropertyPrice;
        TextView tvPropertyView;
        TextView tvPropertyCalls;
        TextView tvPropertyWishlistCount;
        TextView tvPropertyRequest;

        RelativeLayout rlMore;
        TextView tvEdit;

        public MyViewHolder(View view) {
            super(view);
            ivPropertyBg = (ImageView) view.findViewById(R.id.ivPropertyBg);
            tvPropertyTitle = (TextView) view.findViewById(R.id.tvPropertyTitle);
            tvPropertyAvailability = (TextView) view.findViewById(R.id.tvPropertyAvailability);
            tvPropertyPrice = (TextView) view.findViewById(R.id.tvPropertyPrice);
            tvPropertyView = (TextView) view.findViewById(R.id.tvPropertyView);
            tvPropertyCalls = (TextView) view.findViewById(R.id.tvPropertyCalls);
            tvPropertyWishlistCount = (TextView) view.findViewById(R.id.tvPropertyWishlistCount);
            tvPropertyRequest = (TextView) view.findViewById(R.id.tvPropertyRequest);

            tvEdit = (TextView) view.findViewById(R.id.tvEdit);
            rlMore = (RelativeLayout) view.findViewById(R.id.rlMore);

            ivPropertyBg.setOnClickListener(this);
            tvEdit.setOnClickListener(this);
            rlMore.setOnClickListener(this);
            // The whole row is clickable too, so a tap outside the three inner views still reaches
            // the listener, with the row's view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
