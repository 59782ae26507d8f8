/*
 * Binds a list of Property objects to card rows in a RecyclerView. Each row shows a cover photo, a
 * photo count, the favourite state, a sale or rent label, a price line, a bed and bath line and
 * the address. The bold typeface is loaded once in the constructor and applied by each new view
 * holder. onBindViewHolder fills every field on each bind, so a recycled row never keeps another
 * property's values. Taps on a row or on its favourite view go, with the adapter position, to the
 * one listener set through setOnItemClickListener.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.model.Property;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Adapter class for property listing
 */

public class PropertyListAdapter extends RecyclerView.Adapter<PropertyListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Stored by reference, so changes the caller makes to this list show only after the adapter is
     * notified.
     */
    private List<Property> propertyItems;
    Typeface typefaceBold; //typeface for price details text

    /**
     * Stays null until setOnItemClickListener is called; clicks before that are ignored.
     */
    OnItemClickListener mOnItemClickListener;

    public PropertyListAdapter(Context context, List<Property> propertyItems) {
        this.mContext = context;
        this.propertyItems = propertyItems;
        typefaceBold = TypefaceUtils.load(mContext.getAssets(), mContext.getString(R.string.app_font_bold));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.property_list_fragment_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Property property = propertyItems.get(position);

        // Only the first photo is shown; a null or empty photo list takes the placeholder branch.
        if (property.getPhotos() != null && property.getPhotos().size() > 0) {
            Glide
                    .with(mContext)
                    .load(property.getPhotos().get(0).getImage())
                    .into(holder.ivPropertyBg);
        } else {
            // Clearing first cancels any Glide load still pending for this recycled view, so a
            // late image from an earlier row cannot replace the placeholder.
            Glide.clear(holder.ivPropertyBg);
            holder.ivPropertyBg.setImageResource(R.drawable.property_placeholder);
        }
        // Counts every photo, not just the one shown; a null list reads as 0, giving "0 <photos>".
        int size = 0;
        if (property.getPhotos() != null) {
            size = property.getPhotos().size();
        }
        //No of Photos
        holder.tvNumPhoto.setText(size + " " + mContext.getString(R.string.photos));

        //Favorite status
        if (property.isFavorite())
            Helper.setBackground(mContext, holder.tvFav, R.drawable.fav_checked);
        else
            Helper.setBackground(mContext, holder.tvFav, R.drawable.fav);

        //Property details
        StringBuilder sb1 = new StringBuilder();
        //Price on asking, or price with app currency
        if (property.getPoa() == 1 || property.getPrice().isEmpty() || property.getPrice().equalsIgnoreCase("0"))
            sb1.append(mContext.getString(R.string.price_on_asking));
        else
            sb1.append(property.getPrice() + " " + Helper.getAppCurrency(mContext));
        //Check property status sale or rent
        String propertyStatus = mContext.getString(R.string.for_sale);
        // The rent suffix is applied only when poa is exactly 0. Example: price "500" with rent
        // gives "500 <currency>/<rent type>".
        if (property.isRent()) {
            if (property.getPoa() == 0) {
                sb1.append("/" + Helper.getRentType(mContext, property.getRentType()));
            }
            // The label switches to rent whenever isRent is true, even when the suffix was skipped
            // because poa is not 0.
            propertyStatus = mContext.getString(R.string.for_rent);
        }
        holder.tvRentOrSale.setText(propertyStatus);

        //Other details
        StringBuilder sb2 = new StringBuilder();
        // A bed count appears only when above zero; for example bed 3 and bath 2 give "3<bed> -
        // 2<ba>".
        if (!TextUtils.isEmpty(String.valueOf(property.getBed())) && property.getBed() > 0)
            sb2.append(property.getBed() + mContext.getString(R.string.bed)); //Bed
        // The bath part always starts with " - ", so no beds and 2 baths give " - 2<ba>"; with
        // neither, the line is empty.
        if (!TextUtils.isEmpty(String.valueOf(property.getBath())) && property.getBath() > 0)
            sb2.append(" - " + property.getBath() + mContext.getString(R.string.ba)); //Bath

        // sb1 is the price-on-asking text when poa is 1 or the price is empty or "0"; otherwise it
        // is price plus app currency, e.g. "1200 <currency>".
        holder.tvPriceDetail.setText(sb1.toString());
        holder.tvPriceDetail2.setText(sb2.toString());
        holder.tvAddress.setText(property.getAddress());
    }

    @Override
    public int getItemCount() {
        return propertyItems.size();
    }

    //Attaching listener to adapter class
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //Implementing event listeners
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivPropertyBg;
        TextView tvNumPhoto, tvFav, tvRentOrSale, tvPriceDetail, tvPriceDetail2, tvAddress;
        /**
         * Looked up by R.id.itemView in the inflated row; inside this holder the field hides
         * RecyclerView.ViewHolder's own itemView.
         */
        RelativeLayout itemView;

        public MyViewHolder(View view) {
            super(view);
            itemView = (RelativeLayout) view.findViewById(R.id.itemView);
            itemView.setOnClickListener(this);
            ivPropertyBg = (ImageView) view.findViewById(R.id.ivPropertyBg);
            tvNumPhoto = (TextView) view.findViewById(R.id.tvNumPhoto);
            tvFav = (TextView) view.findViewById(R.id.tvFav);
            tvRentOrSale = (TextView) view.findViewById(R.id.tvRentOrSale);
            tvPriceDetail = (TextView) view.findViewById(R.id.tvPriceDetail);
            // Uses the typeface loaded once in the adapter constructor, so it is set per holder
            // rather than on every bind.
            tvPriceDetail.setTypeface(typefaceBold);
            tvPriceDetail2 = (TextView) view.findViewById(R.id.tvPriceDetail2);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);

            tvFav.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The tapped view is passed along so the listener can tell a favourite tap from a
                // row tap; getAdapterPosition can be RecyclerView.NO_POSITION while a layout
                // update is pending.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
