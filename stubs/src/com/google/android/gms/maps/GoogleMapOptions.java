// Stand-in for com.google.android.gms.maps.GoogleMapOptions of the Google Maps SDK for Android
// (play-services-maps), which is left out of the build: it keeps the options the code sets.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean liteMode;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }
}
