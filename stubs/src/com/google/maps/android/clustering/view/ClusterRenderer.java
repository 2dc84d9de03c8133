// Stand-in for com.google.maps.android.clustering.view.ClusterRenderer of android-maps-utils, which
// works only with the Google Maps SDK and is left out of the build with it: what shows the
// clusters of a ClusterManager as markers.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    void setAnimation(boolean animate);

    /** The cluster that [marker] shows, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The item that [marker] shows alone, or null. */
    T getClusterItem(Marker marker);
}
