package com.norvino.smartboxbeneficiary.system.map

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.utilities.Utils

/**
 * Draws each experience as a pin, the one whose id is [selectedActivityId] with the selected pin.
 */
class ExperienceClusterRenderer(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<ExperienceMapItem>
) : DefaultClusterRenderer<ExperienceMapItem>(context, map, clusterManager) {

    private val context: Context = context.applicationContext

    /**
     * Read each time a pin is drawn, so a change shows at the next render.
     */
    var selectedActivityId: String? = null

    private var clusters: Set<Cluster<ExperienceMapItem>> = emptySet()
    private var renderRequested = false

    override fun onClustersChanged(clusters: Set<Cluster<ExperienceMapItem>>) {
        this.clusters = clusters
        super.onClustersChanged(clusters)
    }

    /**
     * Draws the last clusters again, even if they did not change, so the pins follow
     * [selectedActivityId].
     */
    fun render(animate: Boolean) {
        setAnimation(animate)
        renderRequested = true
        onClustersChanged(clusters)
    }

    override fun shouldRender(
        oldClusters: Set<Cluster<ExperienceMapItem>>,
        newClusters: Set<Cluster<ExperienceMapItem>>
    ): Boolean {
        val requested = renderRequested
        renderRequested = false
        return requested || super.shouldRender(oldClusters, newClusters)
    }

    override fun onBeforeClusterItemRendered(item: ExperienceMapItem, markerOptions: MarkerOptions) {
        markerOptions.icon(getPin(item))
    }

    override fun onClusterItemUpdated(item: ExperienceMapItem, marker: Marker) {
        marker.setIcon(getPin(item))
    }

    private fun getPin(item: ExperienceMapItem): BitmapDescriptor = Utils.getBitmapDescriptor(
        context,
        if (item.mActivityID == selectedActivityId) R.drawable.ic_location_selected else R.drawable.ic_location_pin
    )
}
