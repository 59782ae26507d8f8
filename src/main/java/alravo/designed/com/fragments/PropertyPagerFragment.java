/*
 * Shows one property as a page of a pager. newInstance records which list to use, the index in it
 * and the total count. onCreateView takes the Property from MainActivity.propertyList or
 * RecentlyViewedPropertyFragment.propertyList by that index. initViews fills the price, rent or
 * sale label, beds and baths, first photo, photo count and favourite icon, and runs again when an
 * EVENT_MARK_FAVOURITE event names the same property id. The arrow buttons post
 * EVENT_MOVE_PREVIOUS or EVENT_MOVE_NEXT instead of moving the pager themselves.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.MainActivity;
import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.SigninActivity;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.WebResponse;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class PropertyPagerFragment extends Fragment {
    private static final String TAG = "PropertyPagerFragment";

    private static final String ARG_DATA = "position";
    private static final String ARG_TOTAL_COUNT = "TOTAL_COUNT";
    private static final String ARG_TYPE = "pagerType";

    RelativeLayout itemView;
    ImageView ivPropertyBg;
    TextView tvPropertyCount, tvNumPhoto, tvPriceDetail, tvPriceDetail2, tvAddress, tvFav, tvRentOrSale;
    Button btnSwapLeft, btnSwapRight;

    /**
     * The object taken from the shared list, not a copy, so toggling its favourite flag also
     * changes the list entry.
     */
    Property property;

    /**
     * position must be a valid index into the list that pagerType selects, or the get in
     * onCreateView throws.
     */
    public static PropertyPagerFragment newInstance(int position, int pagerType, int totalCount) {
        PropertyPagerFragment fragment = new PropertyPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, position);
        args.putInt(ARG_TYPE, pagerType);
        args.putInt(ARG_TOTAL_COUNT, totalCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.property_pager_fragment, container, false);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        int position = getArguments().getInt(ARG_DATA);
        int pagerType = getArguments().getInt(ARG_TYPE);
        Typeface typefaceBold = TypefaceUtils.load(getActivity().getAssets(), getString(R.string.app_font_bold));


        // the main properties' pager pages through the main list, anything else through recently viewed
        if (pagerType == Constants.MAIN_PROPERTIES) {
            property = MainActivity.propertyList.get(position);
        } else {
            property = RecentlyViewedPropertyFragment.propertyList.get(position);
        }

        tvPropertyCount = rootView.findViewById(R.id.tvPropertyCount);
        // The total is the page count the pager was given, so recently viewed counts its own list.
        tvPropertyCount.setText(getString(R.string.results, (position + 1), getArguments().getInt(ARG_TOTAL_COUNT)));

        btnSwapLeft = rootView.findViewById(R.id.btnSwapLeft);
        btnSwapLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 asks for the previous page and 1 for the next; see moveToProperty.
                moveToProperty(0);
            }
        });

        btnSwapRight = rootView.findViewById(R.id.btnSwapRight);
        btnSwapRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToProperty(1);
            }
        });

        tvRentOrSale = rootView.findViewById(R.id.tvRentOrSale);
        itemView = rootView.findViewById(R.id.itemView);
        ivPropertyBg = rootView.findViewById(R.id.ivPropertyBg);
        tvNumPhoto = rootView.findViewById(R.id.tvNumPhoto);
        tvPriceDetail = rootView.findViewById(R.id.tvPriceDetail);
        tvPriceDetail.setTypeface(typefaceBold);
        tvPriceDetail2 = rootView.findViewById(R.id.tvPriceDetail2);
        tvAddress = rootView.findViewById(R.id.tvAddress);
        tvFav = rootView.findViewById(R.id.tvFav);
        tvFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to sign in with the transition animation and the flag is left
                // unchanged.
                if (SessionManager.getInstance(getActivity()).isLoggedIn()) {
                    if (property.isFavorite()) {
                        property.setIsFavorite(0);
                        Helper.setBackground(getActivity(), tvFav, R.drawable.fav);
                    } else {
                        property.setIsFavorite(1);
                        Helper.setBackground(getActivity(), tvFav, R.drawable.fav_checked);
                    }

                    // Toggling happens locally before the request, and the event is posted before
                    // the request too, so other screens update at once; a failed call undoes both.
                    makeFavourite();
                } else {
                    startActivity(new Intent(getActivity(), SigninActivity.class));
                    Helper.runAnimation(getActivity());
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PropertyDetailActivity.class);
                // The property is passed as Gson JSON under the key "data", as in the list screen.
                intent.putExtra("data", new Gson().toJson(property));
                startActivity(intent);
                Helper.runAnimation(getActivity());
            }
        });

        initViews();
        return rootView;
    }

    private void initViews() {
        StringBuilder priceDetail = new StringBuilder();

        // A price is shown only when poa is not 1 and the price is neither empty nor "0";
        // otherwise the price-on-asking text is used. Worked example: price "250000" with poa 0
        // gives "250000 " followed by the app currency.
        if (property.getPoa() != 1 && !property.getPrice().isEmpty() && !property.getPrice().equalsIgnoreCase("0")) {
            priceDetail.append(property.getPrice() + " " + Helper.getAppCurrency(getActivity()));
        } else {
            priceDetail.append(getString(R.string.price_on_asking));
        }

        String rentOrSale = getString(R.string.for_sale);

        if (property.isRent()) {
            // The rent period suffix needs poa exactly 0, so any other poa value shows no suffix
            // even when a price is shown.
            if (property.getPoa() == 0) {
                priceDetail.append("/" + Helper.getRentType(getActivity(), property.getRentType()));
            }
            rentOrSale = getString(R.string.for_rent);
        }
        tvRentOrSale.setText(rentOrSale);

        StringBuilder priceDetail2 = new StringBuilder();
        // The separator goes between beds and baths only when both are shown.
        if (property.getBed() > 0) {
            // Worked example: 3 beds and 2 baths give "3" + bed text + " - 2" + bath text; 0 beds
            // and 2 baths give "2" + bath text alone.
            priceDetail2.append(property.getBed() + getString(R.string.bed));
        }
        if (property.getBath() > 0) {
            priceDetail2.append((priceDetail2.length() > 0 ? " - " : "") + property.getBath() + getString(R.string.ba));
        }

        if (property.getPhotos() != null && property.getPhotos().size() > 0) {
            Glide.with(getActivity()).load(property.getPhotos().get(0).getImage()).into(ivPropertyBg);
        } else {
            // Clearing first cancels any Glide load still targeting this view, so it cannot
            // replace the placeholder later.
            Glide.clear(ivPropertyBg);
            ivPropertyBg.setImageResource(R.drawable.property_placeholder);
        }

        int numPhtos = 0;
        if (property.getPhotos() != null) {
            numPhtos = property.getPhotos().size();
        }
        tvNumPhoto.setText(numPhtos + " " + getString(R.string.photos));

        if (property.isFavorite()) {
            Helper.setBackground(getActivity(), tvFav, R.drawable.fav_checked);
        } else {
            Helper.setBackground(getActivity(), tvFav, R.drawable.fav);
        }

        tvPriceDetail.setText(priceDetail.toString());
        tvPriceDetail2.setText(priceDetail2.toString());
        tvAddress.setText(property.getAddress());
    }

    private void makeFavourite() {
        HashMap<String, String> params = new HashMap<>();
        // isFavorite already holds the toggled value, so the flag sent is the new state.
        params.put("flag", String.valueOf(property.isFavorite() ? "1" : "0"));
        params.put("property_id", String.valueOf(property.getId()));
        params.put("user_id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));

        final MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
        messageEvent.setProperty(property);
        // This fragment also receives this event; the id matches, so initViews redraws the icon.
        EventBus.getDefault().post(messageEvent);

        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {

                if (response != null && response.isSuccessful()) {
                    int responseCode = response.code();
                    WebResponse webResponse = response.body();

                    if (webResponse.getStatus()) {

                    }
                }
                // Only the dialog is closed on a reply; a false status leaves the local toggle in
                // place.
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(getActivity()).cancel();
                Helper.noNetworkMessage(getActivity());
                // The event still carries the same Property object, so reposting it after the flip
                // spreads the reverted value to every subscriber.
                property.setIsFavorite(property.isFavorite() ? 0 : 1);
                EventBus.getDefault().post(messageEvent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only posts the event; whichever subscriber owns the pager is expected to move it.
     */
    private void moveToProperty(int state) {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(state == 1 ? MessageEvent.EVENT_MOVE_NEXT : MessageEvent.EVENT_MOVE_PREVIOUS);
        EventBus.getDefault().post(messageEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Debuger.e(TAG, "onMessageEvent");
        if (messageEvent.getEventType() == MessageEvent.EVENT_MARK_FAVOURITE) {
            // Only an event for this page's property id copies the flag and redraws the page.
            if (property.getId() == messageEvent.getProperty().getId()) {
                property.setIsFavorite(messageEvent.getProperty().isFavorite() ? 1 : 0);
                initViews();
            }
        }
    }
}
