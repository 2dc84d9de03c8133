// Stand-in for com.google.maps.android.clustering.algo.Algorithm of android-maps-utils, which works
// only with the Google Maps SDK and is left out of the build with it: how the items of a
// ClusterManager are grouped at a zoom.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

public interface Algorithm<T extends ClusterItem> {
    boolean addItems(Collection<T> items);

    void clearItems();

    Set<? extends Cluster<T>> getClusters(float zoom);

    /** Held while the items are changed or read. */
    void lock();

    void unlock();
}
