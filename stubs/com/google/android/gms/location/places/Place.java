// Stand-in for Google Places' Place (not served here): the place chosen in the stand-in autocomplete screen.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private String mName;
    private LatLng mLatLng;

    public Place(String name, LatLng latLng) {
        mName = name;
        mLatLng = latLng;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
