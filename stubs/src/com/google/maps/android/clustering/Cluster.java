// Stand-in for com.google.maps.android.clustering.Cluster of android-maps-utils, which works only
// with the Google Maps SDK and is left out of the build with it: items that show as one marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
