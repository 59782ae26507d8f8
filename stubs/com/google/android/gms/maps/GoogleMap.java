// Stand-in for Google Maps' GoogleMap (not served here): a plain coloured view that keeps what the app does to
// the map: the markers added (each shown as a tappable pin in a strip at the top), the camera target and zoom,
// the listeners, the info window adapter and the my-location flag. Tapping the background is a map click at the
// camera target; tapping a pin is a marker click.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private Context mContext;
    private FrameLayout mView;
    private LinearLayout mPins;
    private ArrayList<Marker> mMarkers = new ArrayList<>();
    private UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private View mInfoWindow;
    private Marker mInfoWindowMarker;
    private float mTouchX = -1;
    private float mTouchY = -1;

    GoogleMap(Context context) {
        mContext = context;
        mView = new FrameLayout(context);
        mView.setBackgroundColor(0xFFCFE3C4);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mTouchX = event.getX();
                mTouchY = event.getY();
                return false;
            }
        });
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng latLng = mCameraPosition.target;
                // Google Maps turns a tap into a position through its Mercator projection, while
                // this stub only scales the offset from the view centre linearly around the camera
                // target, so the answer drifts at low zoom and away from the equator; at zoom 2
                // and density 1, one dp is 360/1024, about 0.35 degrees.
                if (mTouchX >= 0) {
                    // Degrees per dp as on a 256 dp world map at this zoom.
                    double degrees = 360 / (256 * Math.pow(2, mCameraPosition.zoom)) / view.getResources().getDisplayMetrics().density;
                    latLng = new LatLng(latLng.latitude - (mTouchY - view.getHeight() / 2f) * degrees,
                            latLng.longitude + (mTouchX - view.getWidth() / 2f) * degrees);
                    mTouchX = -1;
                    mTouchY = -1;
                }
                if (mOnMapClickListener != null) {
                    mOnMapClickListener.onMapClick(latLng);
                }
            }
        });
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        mPins = new LinearLayout(context);
        mPins.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(mPins);
        mView.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    View getView() {
        return mView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Only stores the flag, whereas Google Maps throws SecurityException without location
     * permission and draws the location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.target,
                Float.isNaN(update.zoom) ? mCameraPosition.zoom : update.zoom);
    }

    /**
     * Jumps at once, with none of the animation Google Maps shows.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView pinView = new ImageView(mContext);
        final Marker marker = new Marker(this, options, pinView);
        pinView.setTag(marker);
        pinView.setContentDescription(marker.getTitle());
        pinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
                    return;
                }
                marker.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        });
        mMarkers.add(marker);
        mPins.addView(pinView);
        return marker;
    }

    /** The markers added since the last clear(), in order (for tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        if (mInfoWindowMarker != null) {
            hideInfoWindow(mInfoWindowMarker);
        }
        mMarkers.clear();
        mPins.removeAllViews();
    }

    /** Used by Marker.showInfoWindow: asks the adapter for the window's view and shows it over the map. */
    public void showInfoWindow(Marker marker) {
        if (mInfoWindowMarker != null) {
            hideInfoWindow(mInfoWindowMarker);
        }
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // This default window shows only the title, where Google Maps also shows the snippet, and
        // views from getInfoContents are shown bare rather than inside the default frame.
        if (view == null) {
            TextView textView = new TextView(mContext);
            textView.setBackgroundColor(0xFFFFFFFF);
            textView.setText(marker.getTitle());
            view = textView;
        }
        mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindow = view;
        mInfoWindowMarker = marker;
    }

    /** Used by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (mInfoWindowMarker == marker) {
            mView.removeView(mInfoWindow);
            mInfoWindow = null;
            mInfoWindowMarker = null;
        }
    }
}
