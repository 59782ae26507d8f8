/*
 * Shows one property decoded from JSON. Its photos go into a static list that the pager adapter
 * reads, and initViews binds the text fields. onClick routes taps to the favourite toggle and to
 * the facilities, agent, request and report screens, passing the property as JSON or one of its
 * ids. A favourite change is applied locally, broadcast on EventBus as EVENT_MARK_FAVOURITE, and
 * then sent to the server. This activity also subscribes between onCreate and onDestroy, so a
 * toggle for the same id made on another screen updates the heart here.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyPhotoPagerAdapter;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyPhoto;
import alravo.designed.com.model.WebResponse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Details of one property, passed as JSON under "data". With "is_preview" the property is not
 * saved yet (local photo paths), so nothing is sent to the server and the actions are hidden.
 */
public class PropertyDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PropertyDetailActivity";

    /**
     * Read by the photo fragments and the full-screen pager; refilled in onResume because another
     * detail screen opened on top shares it.
     */
    public static ArrayList<PropertyPhoto> propertyPhotosList = new ArrayList<>();

    ViewPager mViewPager;
    PropertyPhotoPagerAdapter mPagerAdapter;
    TextView tvFav, tvPropertyTitle, tvPrice, tvRentOrSale, tvBed, tvBath, tvArea, tvAddress, tvDescription,
            tvFacilities, tvAgent;
    Button btnRequest, btnReport;

    /**
     * The single source for every view on this screen; favourite toggles and incoming events
     * change it in place.
     */
    Property mProperty;
    boolean isPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_detail);
        mContext = this;
        initToolBar();

        mProperty = new Gson().fromJson(getIntent().getStringExtra("data"), Property.class);
        isPreview = getIntent().getBooleanExtra("is_preview", false);

        // The list is filled before the adapter is built, so the first page shows this property's
        // photos rather than those of an earlier screen.
        fillPhotos();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new PropertyPhotoPagerAdapter(getSupportFragmentManager(), propertyPhotosList);
        mViewPager.setAdapter(mPagerAdapter);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator);
        // The indicator is bound after the adapter is set, so it can count the pages.
        pageIndicator.setViewPager(mViewPager);

        tvFav = (TextView) findViewById(R.id.tvFav);
        tvFav.setOnClickListener(this);
        tvPropertyTitle = (TextView) findViewById(R.id.tvPropertyTitle);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvRentOrSale = (TextView) findViewById(R.id.tvRentOrSale);
        tvBed = (TextView) findViewById(R.id.tvBed);
        tvBath = (TextView) findViewById(R.id.tvBath);
        tvArea = (TextView) findViewById(R.id.tvArea);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvFacilities = (TextView) findViewById(R.id.tvFacilities);
        tvFacilities.setOnClickListener(this);
        tvAgent = (TextView) findViewById(R.id.tvAgent);
        tvAgent.setOnClickListener(this);
        btnRequest = (Button) findViewById(R.id.btnRequest);
        btnRequest.setOnClickListener(this);
        btnReport = (Button) findViewById(R.id.btnReport);
        btnReport.setOnClickListener(this);

        initViews();

        // A preview hides the actions that need a saved property and records no view; otherwise a
        // view is sent to the server only when a user is signed in.
        if (isPreview) {
            tvFav.setVisibility(View.GONE);
            tvAgent.setVisibility(View.GONE);
            btnRequest.setVisibility(View.GONE);
            btnReport.setVisibility(View.GONE);
        } else if (SessionManager.getInstance(mContext).isLoggedIn()) {
            addRecentlyViewed();
        }

        // Registered for the whole life of the activity, not just while it is visible, so
        // favourite events posted from screens opened on top still reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another details screen may have filled the shared list meanwhile
        fillPhotos();
        // The pager is told that the shared list may have changed, so it rebuilds its pages from
        // this property's photos.
        mPagerAdapter.notifyDataSetChanged();
    }

    private void fillPhotos() {
        propertyPhotosList.clear();
        // getPhotoAndVideo throws when the JSON has no photos
        if (mProperty.getPhotos() != null) {
            // Photos and video are taken in the order getPhotoAndVideo returns them, which is the
            // page order of the pager.
            propertyPhotosList.addAll(mProperty.getPhotoAndVideo());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        boolean isEnglish = LocaleHelper.isEnglish(mContext);
        tvPropertyTitle.setText(mProperty.getTitle());

        // A preview holds the price as typed, in the currency chosen on the form
        String currency = Helper.getAppCurrency(mContext);
        if (isPreview) {
            currency = isEnglish ? mProperty.getBaseCurrencyName() : mProperty.getBaseCurrencyNameAr();
        }

        StringBuilder priceDetail = new StringBuilder();
        // A price is shown only when poa is not 1 and the price string is neither empty nor "0".
        // For example, price "250" with poa 0 gives "250 " plus the currency, while poa 1 or price
        // "0" gives the price-on-asking text.
        if (mProperty.getPoa() != 1 && !mProperty.getPrice().isEmpty() && !mProperty.getPrice().equalsIgnoreCase("0")) {
            priceDetail.append(mProperty.getPrice() + " " + currency);
        } else {
            priceDetail.append(getString(R.string.price_on_asking));
        }

        String rentOrSale = getString(R.string.for_sale);
        if (mProperty.isRent()) {
            // The rent period is appended only when poa is 0, so a rental with poa 1 shows the
            // on-asking text with no period.
            if (mProperty.getPoa() == 0) {
                priceDetail.append("/" + Helper.getRentType(mContext, mProperty.getRentType()));
            }
            rentOrSale = getString(R.string.for_rent);
        }
        tvPrice.setText(priceDetail.toString());
        tvRentOrSale.setText(rentOrSale);

        // The counts are joined directly to the string resources, with no space added here.
        tvBed.setText(mProperty.getBed() + getString(R.string.bed));
        tvBath.setText(mProperty.getBath() + getString(R.string.ba));
        // Square feet is shown only when area_type matches AREA_TYPE_FEET, ignoring case; any
        // other value, including null, gives square metres.
        tvArea.setText(mProperty.getArea() + " " + (Constants.AREA_TYPE_FEET.equalsIgnoreCase(mProperty.getArea_type())
                ? getString(R.string.sqf) : getString(R.string.sqm)));
        tvAddress.setText(isEnglish ? mProperty.getAddress() : mProperty.getAddressAr());
        tvDescription.setText(mProperty.getDescription());

        // The facilities link is hidden when the list is null or empty, so the facilities screen
        // is never opened with nothing in it.
        if (mProperty.getPropertyFacilities() == null || mProperty.getPropertyFacilities().isEmpty()) {
            tvFacilities.setVisibility(View.GONE);
        }
        // An owner without a company name is shown by the property's contact person.
        tvAgent.setText(TextUtils.isEmpty(mProperty.getCompanyName()) ? mProperty.getContactPerson() : mProperty.getCompanyName());
        setFavIcon();
    }

    private void setFavIcon() {
        if (mProperty.isFavorite()) {
            Helper.setBackground(mContext, tvFav, R.drawable.fav_checked);
        } else {
            Helper.setBackground(mContext, tvFav, R.drawable.fav);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tvFav:
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    // The flag is flipped before makeFavourite runs, because makeFavourite reads
                    // the new value to build the request.
                    mProperty.setIsFavorite(mProperty.isFavorite() ? 0 : 1);
                    setFavIcon();
                    makeFavourite();
                } else {
                    // A signed-out user is sent to sign in, and the favourite state is left
                    // unchanged.
                    startActivity(new Intent(mContext, SigninActivity.class));
                    Helper.runAnimation(this);
                }
                break;
            case R.id.tvFacilities:
                intent = new Intent(mContext, ViewFacilityActivity.class);
                intent.putExtra("data", new Gson().toJson(mProperty));
                startActivity(intent);
                Helper.runAnimation(this);
                break;
            case R.id.tvAgent:
                intent = new Intent(mContext, PropertyAgentDetailActivity.class);
                intent.putExtra("id", mProperty.getUserId());
                startActivity(intent);
                Helper.runAnimation(this);
                break;
            case R.id.btnRequest:
                // The request form prefills and sends the session user
                if (SessionManager.getInstance(mContext).isLoggedIn()) {
                    intent = new Intent(mContext, PropertyRequest.class);
                    intent.putExtra("data", new Gson().toJson(mProperty));
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, SigninActivity.class));
                }
                // The transition animation runs for both the request screen and the sign-in
                // screen.
                Helper.runAnimation(this);
                break;
            case R.id.btnReport:
                intent = new Intent(mContext, ReportPropertyActivity.class);
                intent.putExtra("id", mProperty.getId());
                startActivity(intent);
                Helper.runAnimation(this);
                break;
            default:
                break;
        }
    }

    private void makeFavourite() {
        HashMap<String, String> params = new HashMap<>();
        // "1" asks the server to mark the property as a favourite and "0" to unmark it, taken from
        // the already toggled state.
        params.put("flag", mProperty.isFavorite() ? "1" : "0");
        params.put("property_id", String.valueOf(mProperty.getId()));
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
        messageEvent.setProperty(mProperty);
        // The event is posted before the request and whatever its outcome. This activity receives
        // it too, and simply sets the same value again.
        EventBus.getDefault().post(messageEvent);

        // The response body is ignored. On failure only a network message appears, and the local
        // toggle and the broadcast state stay as they are.
        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    private void addRecentlyViewed() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        params.put("property_id", String.valueOf(mProperty.getId()));

        APIHelper.getInstance().addRecentlyViewed(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                // A failure is only logged, because recording a view is not something the user
                // asked for.
                Debuger.e(TAG, "addRecentlyViewed: " + t);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only favourite events for this same property id are applied; events about other
        // properties are ignored.
        if (messageEvent.getEventType() == MessageEvent.EVENT_MARK_FAVOURITE
                && messageEvent.getProperty().getId() == mProperty.getId()) {
            mProperty.setIsFavorite(messageEvent.getProperty().isFavorite() ? 1 : 0);
            setFavIcon();
        }
    }
}
