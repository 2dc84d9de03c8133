// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK for
// Android (play-services-maps), which is left out of the build: the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read by the stand-in MapView to draw the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
