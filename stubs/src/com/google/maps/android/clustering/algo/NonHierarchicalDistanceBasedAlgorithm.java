// Stand-in for com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm of
// android-maps-utils, which works only with the Google Maps SDK and is left out of the build with
// it. Taken in the order they were added, each item not yet grouped starts a cluster, at its own
// place, of itself and every item not yet grouped that lies within 100 density-independent pixels
// of it, across and down, at the zoom asked for (Web Mercator).
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    private static final int MAX_DISTANCE_DP = 100;
    private static final int WORLD_DP_AT_ZOOM_0 = 256;

    private final List<T> items = new ArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public boolean addItems(Collection<T> items) {
        return this.items.addAll(items);
    }

    @Override
    public void clearItems() {
        items.clear();
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        double span = (double) MAX_DISTANCE_DP / WORLD_DP_AT_ZOOM_0 / Math.pow(2, (int) zoom);
        Set<T> grouped = new HashSet<>();
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        for (T first : items) {
            // A grouped item stays in its first cluster, whereas android-maps-utils moves it to a
            // later cluster whose centre is nearer.
            if (grouped.contains(first)) continue;
            StaticCluster<T> cluster = new StaticCluster<>(first.getPosition());
            for (T item : items) {
                // Items join when within the full span of the first item across and down, while
                // android-maps-utils searches only half the span each way, so clusters here reach
                // twice as far. At zoom 10 the span is 100 / 256 / 1024 ≈ 0.00038 world widths.
                if (!grouped.contains(item)
                        && Math.abs(x(item.getPosition()) - x(first.getPosition())) <= span
                        && Math.abs(y(item.getPosition()) - y(first.getPosition())) <= span) {
                    cluster.items.add(item);
                    grouped.add(item);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }

    private static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double y(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {

        private final LatLng position;
        private final Set<T> items = new LinkedHashSet<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof StaticCluster)) return false;
            StaticCluster<?> that = (StaticCluster<?>) other;
            return position.equals(that.position) && items.equals(that.items);
        }

        @Override
        public int hashCode() {
            return position.hashCode() * 31 + items.hashCode();
        }

        @Override
        public String toString() {
            return "StaticCluster{position=" + position + ", items.size=" + items.size() + "}";
        }
    }
}
