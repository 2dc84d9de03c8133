// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps SDK for Android
// (play-services-maps), which is left out of the build.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((camera, width, height, tileSize) -> cameraPosition);
    }

    /** The camera centred on [latLng], at its zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((camera, width, height, tileSize) ->
                new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((camera, width, height, tileSize) ->
                new CameraPosition(latLng, zoom, camera.tilt, camera.bearing));
    }

    /**
     * The greatest zoom that shows the whole of [bounds] with [padding] pixels left on each side,
     * centred on them, facing north, seen from straight above.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((camera, width, height, tileSize) -> {
            double west = GoogleMap.x(bounds.southwest.longitude);
            double east = GoogleMap.x(bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = GoogleMap.y(bounds.northeast.latitude);
            double south = GoogleMap.y(bounds.southwest.latitude);
            double scale = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                    Math.max(1, height - 2 * padding) / (south - north));
            float zoom = (float) (Math.log(scale / tileSize) / Math.log(2));
            return new CameraPosition(GoogleMap.latLng((west + east) / 2, (north + south) / 2), zoom, 0f, 0f);
        });
    }
}
