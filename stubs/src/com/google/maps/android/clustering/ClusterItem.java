// Stand-in for com.google.maps.android.clustering.ClusterItem of android-maps-utils, which works
// only with the Google Maps SDK and is left out of the build with it.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
