package com.norvino.smartboxbeneficiary.system.map

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager

/**
 * Groups the experiences of a map and draws them with [ExperienceClusterRenderer].
 */
class NorvinoClusterManager(context: Context, map: GoogleMap) : ClusterManager<ExperienceMapItem>(context, map) {

    init {
        renderer = ExperienceClusterRenderer(context, map, this)
    }

    /**
     * Groups the items as they would be at [zoom], whatever the camera shows now, hands the groups
     * to the renderer, then runs [onClustered].
     */
    fun cluster(zoom: Float, onClustered: Runnable) {
        val algorithm = algorithm
        algorithm.lock()
        val clusters = try {
            algorithm.getClusters(zoom)
        } finally {
            algorithm.unlock()
        }
        renderer.onClustersChanged(clusters)
        onClustered.run()
    }
}
