// Stand-in for Google Maps' CameraUpdate (not served here): a new camera target, and a zoom (NaN keeps the zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
