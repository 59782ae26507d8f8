// Stand-in for Google Maps' Marker (not served here): a marker on the stand-in GoogleMap, drawn as a pin view
// showing its icon; its info window comes from the map's info window adapter.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private GoogleMap mMap;
    private ImageView mPinView;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;

    public Marker(GoogleMap map, MarkerOptions options, ImageView pinView) {
        mMap = map;
        mPinView = pinView;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        setIcon(options.mIcon);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        // A null icon shows ic_dialog_map here, where Google Maps shows its default marker.
        mPinView.setImageResource(icon != null ? icon.getResourceId() : android.R.drawable.ic_dialog_map);
    }

    /** The icon last given to the marker, null for the default pin (for tests). */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mMap.hideInfoWindow(this);
    }
}
