// Stand-in for com.google.android.gms.maps.Projection of the Google Maps SDK for Android
// (play-services-maps), which is left out of the build: what the stand-in GoogleMap's camera shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    /**
     * The part of the world the map view shows, facing north (the stand-in neither tilts nor
     * turns): its corners are the view's corners, and its bounds every longitude when the view is
     * wider than the world.
     */
    public VisibleRegion getVisibleRegion() {
        double[] size = map.viewAndWorldSize();
        float width = (float) size[0];
        float height = (float) size[1];
        LatLng farLeft = map.fromScreen(0, 0);
        LatLng farRight = map.fromScreen(width, 0);
        LatLng nearLeft = map.fromScreen(0, height);
        LatLng nearRight = map.fromScreen(width, height);
        LatLngBounds bounds = width >= size[2]
                ? new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farLeft.latitude, Math.nextDown(180.0)))
                : new LatLngBounds(nearLeft, farRight);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
