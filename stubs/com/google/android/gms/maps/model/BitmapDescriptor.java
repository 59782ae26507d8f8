// Stand-in for Google Maps' BitmapDescriptor (not served here): a marker icon, kept as its drawable resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource id given to BitmapDescriptorFactory.fromResource (for tests). */
    public int getResourceId() {
        // Google Maps' own BitmapDescriptor offers no getter for the resource id.
        return mResourceId;
    }
}
