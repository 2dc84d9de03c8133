// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK for Android
// (play-services-maps), which is left out of the build.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
