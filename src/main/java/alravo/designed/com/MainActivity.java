/*
 * Home screen. It builds a property search from the current filter and the map's visible area,
 * then shows the results as map pins paired with a card pager, or as a list in
 * main_fragment_container. Reloads are triggered by map readiness, place search, the filter and
 * property-type events, returning from the drawer's screens with a different saved-search state,
 * and a changed currency on resume. Every reload refills the static propertyList in place.
 * showProperties then redraws the pins, rebuilds the pager and posts EVENT_PLACE_UPDATE_RECORD for
 * other views. A marker's title is its index in propertyList, which links pins, cards and the
 * pager's next and previous events.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.MapWindowAdapter;
import alravo.designed.com.adapters.PropertyPagerAdapter;
import alravo.designed.com.fragments.PropertyListFragment;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.LocaleHelper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.HomeBean;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyFilter;
import alravo.designed.com.model.PropertyResponse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home: the properties in the map's area that match the filter, as pins with a card pager, or as
 * a list. The drawer's screens open over it in main_fragment_container.
 */
public class MainActivity extends BaseActivityNavigationDrawer implements OnMapReadyCallback {
    private static final String TAG = "MainActivity";

    /**
     * Request code for the place search overlay. Any other code is forwarded to the fragment in
     * the container.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1001;

    /**
     * Shared with the list and the pager pages, so it is only ever refilled in place.
     */
    public static List<Property> propertyList = new ArrayList<>();

    GoogleMap mGoogleMap;
    ViewPager propertyPager;
    RelativeLayout rlPropertyPager;
    TextView tvSearch, tvHomeListOrMap;
    boolean isListMode = false;
    /**
     * Saved-search flag in effect at the last reload. The back-stack listener compares it with the
     * stored flag to decide whether home must reload.
     */
    boolean isSavedSearchLoaded = false;
    /**
     * Currency sent with the last request; null until the first reload, so onResume does nothing
     * before then.
     */
    String loadedCurrency;
    ArrayList<Marker> markerList = new ArrayList<>();

    BroadcastReceiver propertyTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the active filter (the saved search or the session one), changes only filterBy
            // from the broadcast's "property_type" extra, stores it back, and refreshes the title
            // and the results.
            PropertyFilter propertyFilter = getPropertyFilter();
            propertyFilter.setFilterBy(intent.getStringExtra("property_type"));
            savePropertyFilter(propertyFilter);
            setHomeTitle();
            getProperties();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // btnRight is not declared here; it comes from the drawer base class and is set up as the
        // filter button.
        btnRight = (Button) findViewById(R.id.btnRight);
        setFilterButton();

        rlPropertyPager = (RelativeLayout) findViewById(R.id.rlPropertyPager);
        propertyPager = (ViewPager) findViewById(R.id.propertyPager);
        // Swiping the pager focuses the matching pin; position and marker index are the same
        // number.
        propertyPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showMarker(position);
            }
        });

        tvSearch = (TextView) findViewById(R.id.tvSearch);
        // Opens the platform place-search overlay. The result arrives in onActivityResult under
        // PLACE_AUTOCOMPLETE_REQUEST_CODE.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(MainActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(mContext, getString(R.string.google_play_servcies_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvHomeListOrMap = (TextView) findViewById(R.id.tvHomeListOrMap);
        // Toggles between the list fragment and the map with cards, based on isListMode.
        tvHomeListOrMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isListMode) {
                    showMapMode();
                } else {
                    showListMode();
                }
            }
        });

        // Back from the drawer's screens to home: the filter button, the switch and the cards
        // come back, and home reloads when a saved search was opened or closed meanwhile.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    tvHomeListOrMap.setVisibility(View.VISIBLE);
                    setFilterButton();
                    if (!isListMode && propertyList.size() > 0) {
                        rlPropertyPager.setVisibility(View.VISIBLE);
                    }
                    if (isSavedSearchLoaded != SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch")) {
                        getProperties();
                    }
                } else {
                    tvHomeListOrMap.setVisibility(View.GONE);
                }
            }
        });

        setHomeTitle();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The receiver and the EventBus subscription are both removed in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(propertyTypeReceiver, new IntentFilter("property_type"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "Back to home" from another screen reaches this single instance: close the drawer's screens.
        getSupportFragmentManager().popBackStack("myfancyname", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prices come converted by the server, so a currency changed in the settings needs a reload.
        if (loadedCurrency != null && !loadedCurrency.equals(Helper.getAppCurrencyUnit(mContext))) {
            getProperties();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(propertyTypeReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Restores btnRight to the filter look and action. It runs again each time the back stack
     * empties, so the button is back to the filter whenever home returns.
     */
    private void setFilterButton() {
        btnRight.setVisibility(View.VISIBLE);
        Helper.setBackground(mContext, btnRight, R.drawable.filter);
        btnRight.setText(R.string.filter);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, FilterActivity.class));
                Helper.runAnimation(MainActivity.this);
            }
        });
    }

    /**
     * The title follows filterBy the same way FilterActivity's radios do: sale, rent, or anything
     * else as all listings.
     */
    private void setHomeTitle() {
        String filterBy = getPropertyFilter().getFilterBy();
        if ("sale".equalsIgnoreCase(filterBy)) {
            tvTitle.setText(getString(R.string.sale));
        } else if ("rent".equalsIgnoreCase(filterBy)) {
            tvTitle.setText(getString(R.string.rent));
        } else {
            tvTitle.setText(getString(R.string.all_listing));
        }
    }

    /**
     * The opened saved search while "isSavedSearch" is set, else the session filter.
     */
    private PropertyFilter getPropertyFilter() {
        String savedFilter = SharedPreferencesManager.getInstance(mContext).getString("saved_filter");
        if (SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch") && savedFilter != null) {
            return new Gson().fromJson(savedFilter, PropertyFilter.class);
        }
        return SessionManager.getInstance(mContext).getFilter();
    }

    /**
     * Writes to the same store getPropertyFilter read from, chosen by the current "isSavedSearch"
     * flag.
     */
    private void savePropertyFilter(PropertyFilter propertyFilter) {
        if (SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch")) {
            SharedPreferencesManager.getInstance(mContext).put("saved_filter", new Gson().toJson(propertyFilter));
        } else {
            SessionManager.getInstance(mContext).saveFilter();
        }
    }

    /**
     * The list fragment replaces the container without a back-stack entry. The back-stack count
     * stays 0, so the list/map switch stays visible.
     */
    private void showListMode() {
        isListMode = true;
        tvHomeListOrMap.setText(getString(R.string.map));
        rlPropertyPager.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, PropertyListFragment.newInstance(0))
                .commit();
    }

    /**
     * Removes whatever fragment sits in the container, and shows the cards again only if there are
     * results.
     */
    private void showMapMode() {
        isListMode = false;
        tvHomeListOrMap.setText(getString(R.string.list));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        if (propertyList.size() > 0) {
            rlPropertyPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.setInfoWindowAdapter(new MapWindowAdapter(mContext));

        // A tap on empty map hides the cards; a marker tap shows them again.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                rlPropertyPager.setVisibility(View.GONE);
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker title is the property's index in propertyList and in the pager.
                int index = Integer.parseInt(marker.getTitle());
                rlPropertyPager.setVisibility(View.VISIBLE);
                propertyPager.setCurrentItem(index);
                showMarker(index);
                return true;
            }
        });

        // Kuwait City, with the city in view.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.373565, 47.976791), 10.0f));
        getProperties();
    }

    private void showMarker(int index) {
        // The index guard covers loads made before the map was ready, when no markers were created
        // and markerList is shorter than propertyList.
        if (mGoogleMap != null && index < markerList.size()) {
            markerList.get(index).showInfoWindow();
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(markerList.get(index).getPosition()));
        }
    }

    /**
     * The area shown on the map as one closed ring: a square around the camera target about as
     * wide as the screen at the current zoom.
     */
    private String getMapArea() {
        LatLng target = mGoogleMap.getCameraPosition().target;
        // Half the square's side in degrees, halved for each zoom step. For example, at zoom 10 it
        // is 180 / 1024 ≈ 0.176, so the square runs from target − 0.176 to target + 0.176 in both
        // latitude and longitude.
        double span = 180 / Math.pow(2, mGoogleMap.getCameraPosition().zoom);
        ArrayList<LatLng> ring = new ArrayList<>();
        ring.add(new LatLng(target.latitude - span, target.longitude - span));
        ring.add(new LatLng(target.latitude - span, target.longitude + span));
        ring.add(new LatLng(target.latitude + span, target.longitude + span));
        ring.add(new LatLng(target.latitude + span, target.longitude - span));
        // HomeBean's formatter takes a list of paths; home always sends one ring of four corners.
        ArrayList<ArrayList<LatLng>> paths = new ArrayList<>();
        paths.add(ring);
        return HomeBean.getFormattedSelectedPaths(paths);
    }

    /* Fetch the properties of the map's area that match the filter */
    private void getProperties() {
        // The filter is re-read on each load, so changes stored by FilterActivity or the receiver
        // are picked up.
        PropertyFilter propertyFilter = getPropertyFilter();
        // These two values record what this request used, for the checks in the back-stack
        // listener and onResume.
        isSavedSearchLoaded = SharedPreferencesManager.getInstance(mContext).getBoolean("isSavedSearch");
        loadedCurrency = Helper.getAppCurrencyUnit(mContext);
        String any = getString(R.string.any);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("user_id", APIHelper.createPartFromString(String.valueOf(SessionManager.getInstance(mContext).getUserId())));
        // A missing filterBy is sent as "all". The optional fields below are sent only when set
        // and not equal to "any".
        map.put("filterBy", APIHelper.createPartFromString(propertyFilter.getFilterBy() == null ? "all" : propertyFilter.getFilterBy()));
        if (propertyFilter.getPropertyType() != null && propertyFilter.getPropertyType().getId() > 0) {
            map.put("category_id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getPropertyType().getId())));
        }
        // The city title and city_id are both sent when a city is chosen.
        if (!propertyFilter.getCity().isEmpty() && !propertyFilter.getCity().equalsIgnoreCase(any)) {
            map.put("city", APIHelper.createPartFromString(propertyFilter.getCity()));
        }
        if (propertyFilter.getCountrySelected() > 0) {
            map.put("country_id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getCountrySelected())));
        }
        if (propertyFilter.getCitySelected() > 0) {
            map.put("city_id", APIHelper.createPartFromString(String.valueOf(propertyFilter.getCitySelected())));
        }
        if (!propertyFilter.getBathRooms().isEmpty() && !propertyFilter.getBathRooms().equalsIgnoreCase(any)) {
            map.put("bath", APIHelper.createPartFromString(propertyFilter.getBathRooms()));
        }
        if (!propertyFilter.getBedRooms().isEmpty() && !propertyFilter.getBedRooms().equalsIgnoreCase(any)) {
            map.put("bed", APIHelper.createPartFromString(propertyFilter.getBedRooms()));
        }
        if (!propertyFilter.getMinPrice().isEmpty() && !propertyFilter.getMinPrice().equalsIgnoreCase(any)) {
            map.put("minPrice", APIHelper.createPartFromString(propertyFilter.getMinPrice()));
        }
        if (!propertyFilter.getMaxPrice().isEmpty() && !propertyFilter.getMaxPrice().equalsIgnoreCase(any)) {
            map.put("maxPrice", APIHelper.createPartFromString(propertyFilter.getMaxPrice()));
        }
        if (!propertyFilter.getAreaMin().isEmpty() && !propertyFilter.getAreaMin().equalsIgnoreCase(any)) {
            map.put("minArea", APIHelper.createPartFromString(propertyFilter.getAreaMin()));
        }
        if (!propertyFilter.getAreaMax().isEmpty() && !propertyFilter.getAreaMax().equalsIgnoreCase(any)) {
            map.put("maxArea", APIHelper.createPartFromString(propertyFilter.getAreaMax()));
        }
        // Facility ids are joined with commas. For example, ids 3, 7 and 9 are sent as "3,7,9".
        if (propertyFilter.getPropertyFacilityList().size() > 0) {
            StringBuilder strFacility = new StringBuilder();
            strFacility.append(propertyFilter.getPropertyFacilityList().get(0).getId());
            for (int i = 1; i < propertyFilter.getPropertyFacilityList().size(); i++) {
                strFacility.append("," + propertyFilter.getPropertyFacilityList().get(i).getId());
            }
            map.put("facilities", APIHelper.createPartFromString(strFacility.toString()));
        }
        // Without a ready map the request has no polygon part.
        if (mGoogleMap != null) {
            map.put("polygon", APIHelper.createPartFromString(getMapArea()));
        }
        // Always the first page; home shows one page of results.
        map.put("page", APIHelper.createPartFromString("0"));
        // Sent so the server converts prices; onResume compares it with the current currency
        // setting.
        map.put("currency", APIHelper.createPartFromString(loadedCurrency));
        map.put("lang", APIHelper.createPartFromString(LocaleHelper.getLanguage(mContext)));

        MyProgressDialog.getInstance(mContext).showDialog(getString(R.string.loading));
        APIHelper.getInstance().getProperties(map).enqueue(new Callback<PropertyResponse>() {
            @Override
            public void onResponse(Call<PropertyResponse> call, Response<PropertyResponse> response) {
                if (response != null && response.isSuccessful()) {
                    PropertyResponse propertyResponse = response.body();
                    // A true status with no data is treated like a failure message; propertyList
                    // is kept as it was.
                    if (propertyResponse.getStatus() && propertyResponse.getData() != null) {
                        propertyList.clear();
                        propertyList.addAll(propertyResponse.getData().getProperties());
                        showProperties();
                    } else {
                        Toast.makeText(mContext, propertyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(mContext);
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyResponse> call, Throwable t) {
                Debuger.e(TAG, "getProperties: " + t.getMessage());
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /* Pins, cards and list from propertyList */
    private void showProperties() {
        // Clearing the map removes all old pins, so markerList is cleared with it to keep indexes
        // aligned.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        markerList.clear();
        // The marker title is the loop index, and the snippet carries the property as JSON for the
        // map's info window.
        for (int i = 0; i < propertyList.size(); i++) {
            Property property = propertyList.get(i);
            MarkerOptions marker = new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(property.getLatitude()), Double.parseDouble(property.getLongitude())))
                    .title(String.valueOf(i)).snippet(new Gson().toJson(property))
                    .icon(BitmapDescriptorFactory.fromResource(property.isRent() ? R.drawable.icon_rent : R.drawable.icon_sale));
            // Markers exist only once the map is ready. If it is not, markerList stays empty while
            // propertyList is full.
            if (mGoogleMap != null) {
                markerList.add(mGoogleMap.addMarker(marker));
            }
        }

        // The pager gets only a count and a source tag; its pages read the shared propertyList by
        // position.
        propertyPager.setAdapter(new PropertyPagerAdapter(getSupportFragmentManager(), propertyList.size(), Constants.MAIN_PROPERTIES));
        // Cards show only in map mode with results and no drawer screen on top.
        if (!isListMode && propertyList.size() > 0 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            rlPropertyPager.setVisibility(View.VISIBLE);
        } else {
            rlPropertyPager.setVisibility(View.GONE);
        }

        // Tells subscribers that propertyList was refilled.
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_PLACE_UPDATE_RECORD);
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Shows the picked place's name and posts it as "title" for subscribers. It then
                // centres the map there and reloads, so the new area's polygon is used.
                Place place = PlaceAutocomplete.getPlace(mContext, data);
                tvSearch.setText(place.getName());

                Bundle bundle = new Bundle();
                bundle.putString("title", place.getName().toString());
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setEventType(MessageEvent.EVENT_PLACE_AUTOCOMPLETE_REQUEST);
                messageEvent.setExtra(bundle);
                EventBus.getDefault().post(messageEvent);

                // Without a ready map the reload still runs, but with no polygon.
                if (mGoogleMap != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                }
                getProperties();
            }
        } else {
            // The add-property pickers are started on the activity, so their results go on to the
            // screen in the container.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Debuger.e(TAG, "onMessageEvent");
        if (messageEvent.getEventType() == MessageEvent.EVENT_MOVE_NEXT) {
            // Next and previous stop at the ends of propertyList instead of wrapping around.
            if (propertyPager.getCurrentItem() < propertyList.size() - 1) {
                propertyPager.setCurrentItem(propertyPager.getCurrentItem() + 1);
            }
        } else if (messageEvent.getEventType() == MessageEvent.EVENT_MOVE_PREVIOUS) {
            if (propertyPager.getCurrentItem() > 0) {
                propertyPager.setCurrentItem(propertyPager.getCurrentItem() - 1);
            }
        } else if (messageEvent.getEventType() == MessageEvent.EVENT_UPDATE_PROPERTIES) {
            setHomeTitle();
            getProperties();
        } else if (messageEvent.getEventType() == MessageEvent.EVENT_LOAD_HOME_FRAGMENT) {
            // A saved search was opened: back to home, which then shows it.
            getSupportFragmentManager().popBackStack("myfancyname", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            setHomeTitle();
            getProperties();
        }
    }
}
