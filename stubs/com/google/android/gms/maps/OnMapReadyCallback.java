// Stand-in for Google Maps' OnMapReadyCallback (not served here): told when a SupportMapFragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
