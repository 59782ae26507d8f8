// Stand-in for Google Maps' UiSettings (not served here): the placeholder map has no controls to show or hide.
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Ignored here; Google Maps shows or hides its zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
