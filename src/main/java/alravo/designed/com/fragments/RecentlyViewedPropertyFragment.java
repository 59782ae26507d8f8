/*
 * Shows the signed-in user's recently viewed properties, fetched from the server, either as a
 * scrolling list or as pins on a map with a swipeable pager of property pages. onCreateView wires
 * the views, starts the map load when Play services are present, registers on the event bus and
 * requests page 1 of the list; the response refills the shared static propertyList in place.
 * Switching to the map draws one marker per list entry, keyed by list index in markerList and
 * titled with that index, so marker taps, pager swipes and next/previous events all address the
 * same positions. Favourite taps update the list item, send the change to the server and broadcast
 * it on the event bus. Location access is asked for once the map is ready, and the connected
 * location client centres the camera on the first fix.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.SigninActivity;
import alravo.designed.com.adapters.MapWindowAdapter;
import alravo.designed.com.adapters.PropertyListAdapter;
import alravo.designed.com.adapters.PropertyPagerAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyResponse;
import alravo.designed.com.model.WebResponse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for adapter item clicks, map readiness, location client connection and
 * location updates, so each of those callbacks lands in a method below.
 */
public class RecentlyViewedPropertyFragment extends Fragment implements OnItemClickListener,OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {
    private static final String TAG="recently_viewed_property_fragment";
    RecyclerView mRecyclerView;

    /**
     * Bundle key under which newInstance stores the position argument.
     */
    private static final String ARG_DATA = "position";
    RelativeLayout rlList,rlPropertyPager,rlMap;
    ViewPager propertyPager;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    LatLng mLastLocation = null;
    GoogleMap mGoogleMap;
    /**
     * Static, so every instance of this fragment shares one list; the list adapter and the pager
     * page count are both built over it, so it must be changed in place rather than replaced.
     */
    public static List<Property> propertyList = new ArrayList<>();

    PropertyListAdapter listAdapter;

    Context mContext;

    //SwipRefreshLayout
    SwipeRefreshLayout mSwipeRefreshLayout;

    TextView tvLoading;

    RecyclerView.LayoutManager mLayoutManager;

    /**
     * The rent and sale icons are loaded in onMapReady; addMarkerOnMap and resetPreviousMarker
     * pick between them from Property.isRent().
     */
    BitmapDescriptor pinRent,pinSale,pinRentSelected,pinSaleSelected;
    /**
     * Marker whose info window is open; resetPreviousMarker closes it and restores its icon before
     * another is shown, and clearMap forgets it along with the markers.
     */
    Marker preiousMarker = null;

    TextView tvListOrMap;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 3;


    /**
     * Maps a position in propertyList to the marker drawn for it, so a pager page index can find
     * its marker; filled by addMarkerOnMap and emptied by clearMap.
     */
    HashMap<Integer,Marker> markerList = new HashMap<>();

    private PropertyPagerAdapter propertyPagerAdapter;

    /**
     * The position goes into the arguments bundle so it survives the system recreating the
     * fragment.
     */
    public static RecentlyViewedPropertyFragment newInstance(int position) {
        RecentlyViewedPropertyFragment fragment = new RecentlyViewedPropertyFragment();
        Bundle data = new Bundle();
        data.putInt(ARG_DATA, position);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recently_viewed_property_fragment, container, false);
        int position = getArguments().getInt(ARG_DATA);

        // The host activity's right-hand toolbar button is hidden while this screen is shown; this
        // needs the activity layout to contain R.id.btnRight.
        Button btnRight = (Button) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);

        tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvLoading.setVisibility(View.GONE);

        rlList = (RelativeLayout) view.findViewById(R.id.rlList);
        rlMap = (RelativeLayout) view.findViewById(R.id.rlMap);

        tvListOrMap = (TextView) view.findViewById(R.id.tvListOrMap);
        tvListOrMap.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible list panel means the user is switching to the map: markers are redrawn
                // from the current list so they match any refresh made while the list was showing,
                // and the pager adapter is prepared at page 0.
                if(rlList.getVisibility() == View.VISIBLE){
                    tvListOrMap.setText(getString(R.string.list));
                    rlList.setVisibility(View.GONE);
                    rlMap.setVisibility(View.VISIBLE);
                    clearMap();
                    // Each marker is titled with its index i, which onMarkerClick parses back into
                    // a page number.
                    for(int i=0;i<propertyList.size();i++) {
                        addMarkerOnMap(i,propertyList.get(i));
                    }
                    initPropertyPager(0);
                }
                else {
                    rlList.setVisibility(View.VISIBLE);
                    // Going back to the list hides the pager and notifies the adapter so the rows
                    // reflect any change made to the shared list while the map was shown.
                    hidePropertyView();
                    rlMap.setVisibility(View.GONE);

                    tvListOrMap.setText(getString(R.string.map));
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll stops the pull-to-refresh spinner, even while a refresh request is
                // still in flight.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // The adapter is given the shared list object itself, which is why
        // getRecentlyViewedProperty refills that list instead of replacing it.
        listAdapter = new PropertyListAdapter(getActivity(),propertyList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the same page-1 request; its callbacks stop the spinner
                // on both success and failure.
                getRecentlyViewedProperty();
            }
        });

        rlPropertyPager = (RelativeLayout) view.findViewById(R.id.rlPropertyPager);
        propertyPager = (ViewPager) view.findViewById(R.id.viewpager);
        propertyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page n highlights the marker stored under n and pans the camera to
                // it, so the markers must already be drawn; the list-to-map toggle draws them
                // before it sets up the pager.
                showProperty(markerList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The map fragment is asked for its map only when Play services are available; otherwise
        // onMapReady never runs and mGoogleMap stays null.
        if(isGooglePlayServices()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.googleMap);
            mapFragment.getMapAsync(this);
        }

        // Registered here and unregistered in onDestroy, so the subscription spans from view
        // creation to fragment destruction.
        // The view is made again when the fragment comes back from the back stack.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The progress dialog is shown only for this first load; both request callbacks cancel it.
        MyProgressDialog.getInstance(getActivity()).showDialog(getString(R.string.loading));
        getRecentlyViewedProperty();
        return view;
    }

    @Override
    public void onItemClick(View v, int position) {
        switch (v.getId()){
            case R.id.itemView :
                Intent intent = new Intent(getActivity(), PropertyDetailActivity.class);
                // The property is passed to the detail screen as JSON under the key data.
                intent.putExtra("data", new Gson().toJson(propertyList.get(position)));
                startActivity(intent);
                Helper.runAnimation(getActivity());
                break;
            case R.id.tvFav :
                // Favouriting needs a signed-in user; otherwise the sign-in screen opens and the
                // item is left unchanged.
                if(SessionManager.getInstance(mContext).isLoggedIn()){
                    // The flag is flipped locally and the icon swapped before the server is told,
                    // so the row updates at once; the change is kept whatever the server answers.
                    if(propertyList.get(position).isFavorite()){
                        propertyList.get(position).setIsFavorite(0);
                        Helper.setBackground(getActivity(),v,R.drawable.fav);
                    }
                    else{
                        propertyList.get(position).setIsFavorite(1);
                        Helper.setBackground(getActivity(),v,R.drawable.fav_checked);
                    }
                    makeFavourite(propertyList.get(position).getId(),propertyList.get(position).isFavorite());
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
                    messageEvent.setProperty(propertyList.get(position));
                    // Because this fragment is registered, the event also reaches its own
                    // onMessageEvent, which finds the same item and redraws the list.
                    EventBus.getDefault().post(messageEvent);
                }
                else{
                    startActivity(new Intent(mContext,SigninActivity.class));
                    Helper.runAnimation(getActivity());
                }

                break;
        }
    }

    /**
     * Sends the new favourite state to the server as flag 1 or 0 with the property and user ids;
     * the response only closes the progress dialog, and a failure also shows the no-network
     * message.
     */
    private void makeFavourite(int propertyId, boolean flag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag ? "1" : "0"));
        params.put("property_id", String.valueOf(propertyId));
        params.put("user_id", String.valueOf(SessionManager.getInstance(mContext).getUserId()));
        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();

                    if (webResponse.getStatus()) {
                    }
                }
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }

    /**
     * Returns true only when Play services report SUCCESS. A problem the user can resolve shows
     * the Play services error dialog, and any other problem shows a short toast; in both cases the
     * result is false.
     */
    private boolean isGooglePlayServices(){
        boolean is = false;
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int isAvailable = gapi.isGooglePlayServicesAvailable(getActivity());
        if (isAvailable == ConnectionResult.SUCCESS) {
            is = true;
        } else if (gapi.isUserResolvableError(isAvailable)) {

            Debuger.e(TAG,gapi.getErrorString(isAvailable));
            Dialog dialog = gapi.getErrorDialog(getActivity(), isAvailable, 0);
            dialog.show();
        }else {
            Toast.makeText(mContext, getString(R.string.google_play_servcies_not_found), Toast.LENGTH_SHORT).show();
        }

        return is;
    }

    /**
     * Runs once the map is loaded: loads the pin icons, configures the map, then starts the
     * location client if location permission is already held, or asks for it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The icons must be loaded before addMarkerOnMap runs, since it reads these fields.
        pinRent = BitmapDescriptorFactory.fromResource(R.drawable.icon_rent);

        pinSale = BitmapDescriptorFactory.fromResource(R.drawable.icon_sale);

        initMap();

        // Below Android 6.0 location permissions are granted at install time, so the client is
        // built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both fine and coarse location must be held to skip the request; missing either one
            // asks for both.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request code is matched in onRequestPermissionsResult, which builds and
                // connects the location client once both permissions are granted.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        Constants.MY_REQUEST_CODE);
            } else {
                buildGoogleApiClient();
                mGoogleApiClient.connect();
                if (mGoogleMap != null) {
                    mGoogleMap.setMyLocationEnabled(true);
                }

            }
        } else {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Hides the built-in zoom, compass and my-location buttons and installs the map's click,
     * marker and info-window handlers, then moves the camera.
     */
    private void initMap(){

        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Tapping empty map closes the open info window and hides the pager.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                resetPreviousMarker();
                hidePropertyView();
            }
        });

        mGoogleMap.setInfoWindowAdapter(new MapWindowAdapter(mContext));

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker's title holds its list index, so parsing it gives the pager page to
                // show; returning true stops the map's own default marker handling.
                showProperty(marker);
                showPropertyView(Integer.parseInt(marker.getTitle().toLowerCase()));
                return true;
            }
        });


        // Before any location fix the camera goes to a fixed default point at zoom 15; onConnected
        // or onLocationChanged later moves it to the device location.
        if(mGoogleMap!=null){
            if(mLastLocation == null){
                goToLocation(29.373565,47.976791,15.0f);
            }
            else{
                goToLocation(mLastLocation.latitude,mLastLocation.longitude,15.0f);
            }
        }
        else{
            Debuger.e(TAG,"mGoogleMap is null");
        }
    }

    /**
     * A currentItem outside 0 to size-1 leaves the page unchanged; for example with 4 properties,
     * 4 or -1 only makes sure the adapter matches the list.
     */
    private void initPropertyPager(final int currentItem){
        // The adapter is built again whenever the list size differs from its page count, so a list
        // loaded or refreshed since keeps every page.
        if(propertyPagerAdapter == null || propertyPagerAdapter.getCount() != propertyList.size()){
            propertyPagerAdapter = new PropertyPagerAdapter(getChildFragmentManager(), propertyList.size(), Constants.RECENTLY_VIEWED);
            propertyPager.setAdapter(propertyPagerAdapter);
        }
        if(currentItem>-1 && currentItem<propertyList.size()) {
            propertyPager.setCurrentItem(currentItem);
        }
    }

    /**
     * The marker carries the whole property as JSON in its snippet, which resetPreviousMarker
     * reads back to choose the icon, and its list index as title, so index 2 gives title "2".
     * Latitude and longitude arrive as strings and go through Double.parseDouble, which throws on
     * text that is not a number.
     */
    public void addMarkerOnMap(int index,Property property){
        String itemData =  new Gson().toJson(property);

        MarkerOptions marker = new MarkerOptions()
                .position(new LatLng(Double.parseDouble(property.getLatitude()), Double.parseDouble(property.getLongitude())))
                .title(String.valueOf(index)).snippet(itemData);
        if(property.isRent()){
            marker.icon(pinRent);
        }
        else{
            marker.icon(pinSale);
        }
        // Without a map the marker is not recorded either, so markerList has no entry for that
        // index.
        if(mGoogleMap!=null) {
            Marker mMarker = mGoogleMap.addMarker(marker);
            markerList.put(index,mMarker);
        }
        else{
            Debuger.e(TAG,"addMarkerOnMap Google map is null");
        }
    }

    /**
     * Restores the previously selected marker, opens this marker's info window and pans the camera
     * to it at the current zoom; this marker then becomes the one to restore next time.
     */
    public void showProperty(Marker marker){
        resetPreviousMarker();

        marker.showInfoWindow();
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        preiousMarker = marker;
    }

    /**
     * Makes the pager visible and turns it to the page for the tapped marker's index.
     */
    public void showPropertyView(int markerIndex){
        if(rlPropertyPager.getVisibility() == View.GONE) {
            rlPropertyPager.setVisibility(View.VISIBLE);
        }
        initPropertyPager(markerIndex);
    }

    public void hidePropertyView(){
        if(rlPropertyPager.getVisibility() == View.VISIBLE) {
            rlPropertyPager.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the old info window and puts back the rent or sale icon, chosen from the property
     * JSON stored in the marker's snippet.
     */
    private void resetPreviousMarker(){
        if(preiousMarker!=null){
            preiousMarker.hideInfoWindow();
            Property previousProperty = new Gson().fromJson(preiousMarker.getSnippet().toString(),Property.class);//previous item
            if(previousProperty.isRent()){
                preiousMarker.setIcon(pinRent);
            }
            else{
                preiousMarker.setIcon(pinSale);
            }
        }
    }

    /**
     * Removes every marker from the map and forgets the index map and the selected marker, so
     * Marker objects from an earlier drawing are not reused after a redraw.
     */
    public void clearMap(){
        if(mGoogleMap!=null) {
            mGoogleMap.clear();
        }
        markerList.clear();
        preiousMarker = null;
    }

    /**
     * Always asks for page 1 with the user id and the app currency. A successful response with
     * data replaces the list contents, a false status shows the server's message as a toast, and a
     * non-success HTTP response or a failed call shows the no-network message. Both callbacks stop
     * the refresh spinner, hide the loading text and close the dialog.
     */
    private void getRecentlyViewedProperty(){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));
        params.put("page", "1");
        params.put("currency", Helper.getAppCurrencyUnit(mContext));

        APIHelper.getInstance().getRecentlyViewedProperty(params).enqueue(new Callback<PropertyResponse>() {
            @Override
            public void onResponse(Call<PropertyResponse> call, Response<PropertyResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    PropertyResponse propertyResponse = response.body();
                    if (propertyResponse.getStatus() && propertyResponse.getData() != null) {
                        PropertyResponse.PropertyData propertyData = propertyResponse.getData();
                        if (propertyData != null) {
                            // Cleared and refilled in place because the list adapter holds
                            // this same list object; assigning a new list would leave the
                            // adapter showing the old one. An empty result clears the list.
                            propertyList.clear();
                            propertyList.addAll(propertyData.getProperties());
                            listAdapter.notifyDataSetChanged();
                        }

                    } else {

                        Toast.makeText(mContext, propertyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{

                    Helper.noNetworkMessage(mContext);
                }
                mSwipeRefreshLayout.setRefreshing(false);
                tvLoading.setVisibility(View.GONE);
                MyProgressDialog.getInstance(mContext).cancel();
            }

            @Override
            public void onFailure(Call<PropertyResponse> call, Throwable t) {
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
                tvLoading.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Animates the camera to the point at the given zoom; every caller here passes 15.
     */
    void goToLocation(double lat, double lng, float zoom) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), zoom);
        mGoogleMap.animateCamera(update);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made from onMapReady is handled here.
        if (requestCode == Constants.MY_REQUEST_CODE){
            // A single denial among the results counts as refusal and shows the
            // permission-required toast; an empty results array, as when the request is cancelled,
            // counts as granted and then depends on the re-check below.
            boolean allPermissionGranted = true;
            for(int i = 0; i < grantResults.length; i++){
                if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                    allPermissionGranted = false;
                }
            }
            if(allPermissionGranted){
                // The grant is checked again before use; either fine or coarse location is enough
                // here.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient();
                    mGoogleApiClient.connect();
                    if(mGoogleMap!=null){
                        mGoogleMap.setMyLocationEnabled(true);
                    }

                }
            }
            else {
                Helper.showToast(mContext,getString(R.string.location_permission_required));
            }
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context used for toasts, dialogs, the session and the
        // location client; onAttach runs before onCreateView, so it is set by then.
        mContext = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // The location client exists only if onMapReady or the permission result built it, hence
        // the null check.
        if(mGoogleApiClient!=null){
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With permission held, uses the last known location, if any, to centre the camera and
        // remember it, then asks for updates every 5 seconds at balanced power accuracy.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mLocation!=null){
                Debuger.e(TAG,"buildGoogleApiClient onConnected. lat: "+mLocation.getLatitude()+" lng: "+mLocation.getLongitude());
                mLastLocation = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
                goToLocation(mLocation.getLatitude(),mLocation.getLongitude(),15.0f);
            }
            else{
                Debuger.e(TAG,"buildGoogleApiClient onConnected. Location is null ");
            }
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000L);
            mLocationRequest.setFastestInterval(5000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Creates a new location client with this fragment as its connection and failure listener;
     * each call replaces the field, and every caller connects it straight after.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Only the first fix moves the camera; once mLastLocation is set, here or in onConnected,
     * later updates leave the camera alone.
     */
    @Override
    public void onLocationChanged(Location mLocation) {
        if(mLastLocation == null){
            mLastLocation = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
            goToLocation(mLocation.getLatitude(),mLocation.getLongitude(),15.0f);
        }
    }
    /**
     * Sends the favourite state already stored on the list item at this position, and posts the
     * favourite event before the request is sent rather than after the local change as onItemClick
     * does.
     */
    private void makeFavourite(int position){
        HashMap<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(propertyList.get(position).isFavorite() ? "1" : "0"));
        params.put("property_id", String.valueOf(propertyList.get(position).getId()));
        params.put("user_id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_MARK_FAVOURITE);
        messageEvent.setProperty(propertyList.get(position));
        EventBus.getDefault().post(messageEvent);

        APIHelper.getInstance().makeFavourite(params).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {
                    int statusCode = response.code();
                    WebResponse webResponse = response.body();

                    if (webResponse.getStatus()) {
                    }
                }
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                MyProgressDialog.getInstance(getActivity()).cancel();
                Helper.noNetworkMessage(getActivity());

            }
        });
    }

    /**
     * Runs on the main thread for every event posted while this fragment is registered, including
     * the ones it posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Debuger.e(TAG,"onMessageEvent");
        if (event.getEventType() == MessageEvent.EVENT_MARK_FAVOURITE) {
            // Matches by property id and copies only the favourite flag; a property not in this
            // list changes nothing, but the list is still redrawn.
            for(int i=0;i<propertyList.size();i++){
                if(propertyList.get(i).getId() == event.getProperty().getId()) {
                    propertyList.get(i).setIsFavorite(event.getProperty().isFavorite()?1:0);
                    break;
                }
            }

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if (event.getEventType() == MessageEvent.EVENT_MOVE_NEXT) {
            // Next and previous events move the pager one page, stopping at the first and last
            // list positions; with 5 properties and page 4 showing, a next event does nothing.
            if (propertyPager.getCurrentItem() < propertyList.size() - 1) {
                propertyPager.setCurrentItem(propertyPager.getCurrentItem() + 1);
            }
        } else if (event.getEventType() == MessageEvent.EVENT_MOVE_PREVIOUS) {
            if (propertyPager.getCurrentItem() > 0) {
                propertyPager.setCurrentItem(propertyPager.getCurrentItem() - 1);
            }
        }
    }
}
