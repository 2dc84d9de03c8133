// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK for Android
// (play-services-maps), which is left out of the build: a camera move, made by
// CameraUpdateFactory, that a stand-in GoogleMap applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        /**
         * The camera after the move, from the camera before it, on a map of [width] x [height]
         * pixels whose world is [tileSize] pixels wide at zoom 0.
         */
        CameraPosition apply(CameraPosition camera, int width, int height, float tileSize);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
