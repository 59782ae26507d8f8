/*
 * Shows subscription packs from a list of PaymentMethods. Each row has a check box, title, price,
 * discount text and listing allowance. Currency and language are read once in the constructor, so
 * every bind uses those values until a new adapter is built. Taps on a row's container go to the
 * OnItemClickListener with the adapter position. The check box only mirrors isSelected, so
 * changing the selection means updating the model and rebinding.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.model.PaymentMethods;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter class for subscription view
 */

public class SubscriptionListAdapter extends RecyclerView.Adapter<SubscriptionListAdapter.MyViewHolder> {
    private Context mContext;
    private List<PaymentMethods> paymentMethodsList;

    /**
     * Read once here; a currency change after construction does not show in this adapter.
     */
    String appCurrency;
    OnItemClickListener mOnItemClickListener;
    /**
     * Chooses between the plain and Ar-suffixed title and discount fields on every bind.
     */
    boolean isEnglish;

    public SubscriptionListAdapter(Context context, List<PaymentMethods> list) {
        mContext = context;
        paymentMethodsList = list;

        appCurrency = Helper.getAppCurrency(mContext);
        isEnglish = LocaleHelper.isEnglish(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PaymentMethods paymentMethod = paymentMethodsList.get(position);
        //Each pack shows its title, price, discount and listing count
        holder.llContainer.setTag(position);
        // Set on every bind because a recycled holder would otherwise keep the previous pack's
        // check state.
        holder.cbSub.setChecked(paymentMethod.isSelected());
        holder.tvTitle.setText(isEnglish ? paymentMethod.getTitle() : paymentMethod.getTitleAr());
        // The payment_of string takes the price as its format argument; a space and the currency
        // are then appended.
        holder.tvPrice.setText(mContext.getString(R.string.payment_of, paymentMethod.getPrice()) + " " + appCurrency);
        holder.tvDiscount.setText(isEnglish ? paymentMethod.getDiscount() : paymentMethod.getDiscountAr());
        // A listings value of "0" shows the unlimited text; "10" is passed through, giving
        // no_listings filled with "10".
        String listing = paymentMethod.getListings().equalsIgnoreCase("0") ? mContext.getString(R.string.unlimited) : paymentMethod.getListings();
        holder.tvListingCount.setText(mContext.getString(R.string.no_listings, listing));
    }

    @Override
    public int getItemCount() {
        return paymentMethodsList.size();
    }

    //Attaching listener to adapter class
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //Implementing event listeners
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle, tvPrice, tvListingCount, tvDiscount;
        LinearLayout llContainer;
        CheckBox cbSub;

        public MyViewHolder(View view) {
            super(view);
            cbSub = (CheckBox) view.findViewById(R.id.cbSub);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
            tvListingCount = (TextView) view.findViewById(R.id.tvListingCount);
            llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
            // Row taps are reported from this container view; the check box gets no listener of
            // its own here.
            llContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
