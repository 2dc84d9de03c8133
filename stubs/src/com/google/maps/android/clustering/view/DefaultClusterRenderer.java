// Stand-in for com.google.maps.android.clustering.view.DefaultClusterRenderer of android-maps-utils,
// which works only with the Google Maps SDK and is left out of the build with it. At once, without
// animation, it shows a cluster of at least 4 items as one marker with the count of its items,
// and the items of smaller clusters each as a marker of its own, kept from one rendering to the
// next (then onClusterItemUpdated is called instead of onBeforeClusterItemRendered).
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final ClusterManager<T> clusterManager;
    private boolean animate = true;
    private Set<? extends Cluster<T>> clusters = Collections.emptySet();
    private Map<T, Marker> markerOfItem = new HashMap<>();
    private final Map<Marker, T> itemOfMarker = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.clusterManager = clusterManager;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        if (!shouldRender(this.clusters, clusters)) return;
        this.clusters = clusters;
        clusterManager.getClusterMarkerCollection().clear();
        clusterOfMarker.clear();
        itemOfMarker.clear();
        Map<T, Marker> shown = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterOfMarker.put(clusterManager.getClusterMarkerCollection().addMarker(options), cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = markerOfItem.remove(item);
                if (marker != null) {
                    onClusterItemUpdated(item, marker);
                } else {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    marker = clusterManager.getMarkerCollection().addMarker(options);
                }
                shown.put(item, marker);
                itemOfMarker.put(marker, item);
            }
        }
        for (Marker gone : markerOfItem.values()) clusterManager.getMarkerCollection().remove(gone);
        markerOfItem = shown;
    }

    /** Kept only: markers appear and go without animation here. */
    @Override
    public void setAnimation(boolean animate) {
        this.animate = animate;
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return clusterOfMarker.get(marker);
    }

    @Override
    public T getClusterItem(Marker marker) {
        return itemOfMarker.get(marker);
    }

    /** The marker that shows [item] alone, or null. */
    public Marker getMarker(T item) {
        return markerOfItem.get(item);
    }

    protected boolean shouldRender(Set<? extends Cluster<T>> oldClusters, Set<? extends Cluster<T>> newClusters) {
        return !newClusters.equals(oldClusters);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle());
    }

    /** Called instead of onBeforeClusterItemRendered for an item whose marker is kept. */
    protected void onClusterItemUpdated(T item, Marker marker) {
    }

    /**
     * Called for a cluster whose marker is kept from one rendering to the next; the stand-in makes
     * each cluster's marker anew, so it is not called.
     */
    protected void onClusterUpdated(Cluster<T> cluster, Marker marker) {
    }

    /** A round marker with the number of the cluster's items. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 153, 204));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(cluster.getSize()), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }
}
