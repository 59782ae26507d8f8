/*
 * Lets the user pick one point on a map and returns it geocoded. onCreate reads an optional
 * starting point and asks the map fragment for its GoogleMap asynchronously; onMapReady then
 * either centres on a fixed default or draws the starting marker. mLatLng is the one piece of
 * shared state: it is set from the extras, replaced on every map tap, and read by showMarker and
 * sendLocation. showMarker needs mGoogleMap, so it is only reached from onMapReady or from the tap
 * listener registered there.
 */
package alravo.designed.com;

import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.model.LocalAddress;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.greenrobot.eventbus.EventBus;

/**
 * The user taps the map to put the property's marker, then Done sends the point and its address
 * back as EVENT_UPDATE_MAP. Optional "lat"/"lng" String extras place the current marker.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    TextView tvTitle, btnNext;
    GoogleMap mGoogleMap;
    /**
     * Null until the extras or a tap supply a point; while it is null, Done shows a toast instead
     * of sending.
     */
    LatLng mLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initToolBar();

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choose_location));

        btnNext = (TextView) findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(getString(R.string.done));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocation();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any extras bundle is taken to hold both "lat" and "lng" as decimal strings, parsed
            // into the marker's starting point.
            mLatLng = new LatLng(Double.valueOf(extras.getString("lat")), Double.valueOf(extras.getString("lng")));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady arrives later on this activity, and mGoogleMap stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mLatLng = latLng;
                showMarker();
            }
        });

        if (mLatLng == null) {
            // Same default point as the add form's map
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.3735973, 47.9745431), 15));
        } else {
            showMarker();
        }
    }

    private void showMarker() {
        // Clearing first keeps exactly one marker on the map, so each tap moves the pin rather
        // than adding another.
        mGoogleMap.clear();
        mGoogleMap.addMarker(new MarkerOptions().position(mLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_location)));
        // Uses the same zoom, 15, as the default view, so picking a point does not change the
        // scale.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
    }

    private void sendLocation() {
        if (mLatLng == null) {
            Helper.showToast(mContext, getString(R.string.invalid_location));
            return;
        }

        // The chosen point is turned into a LocalAddress here, and that object is the only payload
        // of the event.
        LocalAddress localAddress = Helper.getAddressFromLatLng(mContext, mLatLng.latitude, mLatLng.longitude);

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_UPDATE_MAP);
        messageEvent.setAddress(localAddress);
        EventBus.getDefault().post(messageEvent);
        // Posting before finishing lets subscribers registered at that moment, such as the form
        // that opened this screen, receive the point.
        finish();
    }
}
