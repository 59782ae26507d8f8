// Stand-in for Google Maps' BitmapDescriptorFactory (not served here): icons from drawable resources.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        // Works here without setup; Google Maps throws until its maps library is initialized.
        return new BitmapDescriptor(resourceId);
    }
}
