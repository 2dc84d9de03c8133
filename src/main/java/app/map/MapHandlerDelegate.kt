package app.map

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.norvino.smartboxbeneficiary.system.LanguageManager
import app.map.marker.ClusterIconRenderer
import app.map.marker.MarkerImageCache
import app.map.model.MapMarker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import android.content.Context

/**
 * Every member stays null until setMap and initialize have run, so public calls before that do
 * nothing.
 */
class MapHandlerDelegate(
    private val markerImageCache: MarkerImageCache
) {
    private var googleMap: GoogleMap? = null
    private var clusterManager: ClusterManager<MapMarker>? = null
    private var markerRenderer: ClusterIconRenderer? = null
    private lateinit var initialBounds: LatLngBounds
    /**
     * Holds the highlighted map Marker and its MapMarker; null means nothing is selected.
     */
    private var selectedMarkerPair: Pair<Marker?, MapMarker>? = null

    fun setMap(map: GoogleMap, setOnMapClickListener: (LatLng) -> Unit) {
        googleMap = map
        // The caller's listener runs first, then the highlighted icon is restored.
        googleMap?.setOnMapClickListener {
            setOnMapClickListener(it)
            clearSelection()
        }
    }

    /**
     * Does nothing until initialize has created clusterManager; clearItems, addItems and cluster must keep
     * this order.
     */
    fun setMarkers(markers: List<MapMarker>) {
        clusterManager?.clearItems()
        clusterManager?.addItems(markers)
        clusterManager?.cluster()
    }

    fun fitBounds(markers: List<MapMarker>) {
        if (markers.isEmpty()) return
        val builder = LatLngBounds.builder()
        markers.forEach { marker -> builder.include(marker.position) }
        initialBounds = builder.build()
        // Only the camera move is guarded, and a failure there is printed rather than thrown.
        try {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(initialBounds, PADDING_DP))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initialize(
        context: Context,
        languageManagerLegacy: LanguageManager,
        getMarkers: () -> List<MapMarker>,
        onMapMarkerClicked: (List<String>, LatLng) -> Unit
    ) {
        // Needs setMap first; if googleMap is still null nothing is created and a later call can
        // retry.
        if (clusterManager == null) {
            googleMap?.let { googleMap ->

                clusterManager = ClusterManager<MapMarker>(context, googleMap).apply {
                    setAlgorithm(NonHierarchicalDistanceBasedAlgorithm())
                    markerRenderer =
                        ClusterIconRenderer(
                            context,
                            googleMap,
                            this,
                            markerImageCache,
                            languageManagerLegacy
                        ).also {
                            setRenderer(it)
                        }
                }
                googleMap.setOnCameraIdleListener { refreshClusters(googleMap, getMarkers) }
                clusterManager?.setOnClusterClickListener { cluster -> clusterClickHandler(googleMap, cluster) }
                clusterManager?.setOnClusterItemClickListener { marker -> markerClickHandler(onMapMarkerClicked, marker) }
            }
        }
    }


    /**
     * refresh the visible clusters and the renderer's zoom level
     */
    private fun refreshClusters(
        googleMap: GoogleMap,
        getMarkers: () -> List<MapMarker>
    ) {
        updateClusters(googleMap, getMarkers)
        // The zoom level is read only after the clusters have been rebuilt.
        markerRenderer!!.zoomLevel = googleMap.cameraPosition.zoom
    }

    /**
     * onClusterClickListener to zoom to the cluster
     */
    private fun clusterClickHandler(
        googleMap: GoogleMap,
        cluster: Cluster<MapMarker>
    ) = zoomToCluster(cluster, googleMap)

    /**
     * onClusterItemClickListener to show the marker info
     */
    private fun markerClickHandler(
        onMapMarkerClicked: (List<String>, LatLng) -> Unit,
        mapMarker: MapMarker
    ) = onMarkerClick(mapMarker, onMapMarkerClicked)

    /**
     * filter markers that are in the visible region of the map
     */
    private fun filterMarkersInBounds(
        markers: List<MapMarker>,
        bounds: LatLngBounds
    ): List<MapMarker> {
        return markers.filter { marker -> bounds.contains(marker.position) }
    }

    /**
     * update clusters
     */
    private fun updateClusters(
        googleMap: GoogleMap,
        getMarkers: () -> List<MapMarker>
    ) {
        val visibleBounds = googleMap.projection.visibleRegion.latLngBounds
        // clearItems() sits outside the try, so old items are already gone even when adding the new ones
        // fails; that failure is logged, not rethrown.
        clusterManager?.clearItems()
        val visibleMarkers = filterMarkersInBounds(getMarkers.invoke(), visibleBounds)
        try {
            clusterManager?.addItems(visibleMarkers)
            clusterManager?.cluster()
        } catch (e: Exception) {
            Logger.log(TAG, e.message.toString())
        }
    }

    /**
     * zoom the camera to the bounds of the cluster
     */
    private fun zoomToCluster(
        cluster: Cluster<MapMarker>,
        googleMap: GoogleMap?,
    ): Boolean {
        val builder = LatLngBounds.builder()
        for (item in cluster.items) {
            builder.include(item.position)
        }
        val bounds = builder.build()
        try {
            // Uses the same PADDING_DP as fitBounds, over 700; true is always returned.
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, PADDING_DP), 700, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * update unique marker on the map
     */
    private fun onMarkerClick(
        mapMarker: MapMarker,
        onMapMarkerClicked: (List<String>, LatLng)  -> Unit
    ): Boolean {
        // The callback runs on every click, even when the same Marker is clicked again.
        onMapMarkerClicked.invoke(mapMarker.ids, mapMarker.position)

        val selectedCluster : Marker? = markerRenderer?.getMarker(mapMarker)
        // Comparing the ids of both sides means two nulls count as equal, so nothing changes in that
        // case.
        if (selectedCluster?.id != selectedMarkerPair?.first?.id) {
            markerRenderer?.getSelectedClusterItemIcon(mapMarker)?.let {
                selectedCluster?.setIcon(it)
            }

            // updateSelection reads the old selectedMarkerPair, so it must run before the pair is
            // replaced.
            updateSelection(selectedCluster)
            selectedMarkerPair = Pair(selectedCluster, mapMarker)
            // Animates over 600 to the clicked marker's position.
            googleMap?.animateCamera(CameraUpdateFactory.newLatLng(mapMarker.position), 600, null)
        }
        return true
    }

    /**
     * reset the icon of the selected marker and clear the selection
     */
    private fun clearSelection() {
        // The pair is cleared even when no icon is returned for it.
        selectedMarkerPair?.let {
            val selectedCluster = it.first
            val selectedMarker = it.second

            markerRenderer?.getClusterItemIcon(selectedMarker)?.let {
                selectedCluster?.setIcon(it)
            }
            selectedMarkerPair = null
        }
    }

    /**
     * restore the icon of the previously selected marker when another one is selected
     */
    private fun updateSelection(selectedCluster : Marker?) {
        if(selectedCluster?.id != selectedMarkerPair?.first?.id) {
            selectedMarkerPair?.let {
                val cluster = it.first
                val marker = it.second

                markerRenderer?.getClusterItemIcon(marker)?.let {
                    cluster?.setIcon(it)
                }
            }
        }
    }

    /**
     * Same clear-then-cluster sequence as setMarkers, with nothing added.
     */
    fun clearClusterItems() {
        clusterManager?.clearItems()
        clusterManager?.cluster()
    }

    companion object {
        private const val TAG = "MapHandlerDelegate"
        /**
         * Passed unchanged to CameraUpdateFactory.newLatLngBounds by fitBounds and zoomToCluster.
         */
        private const val PADDING_DP = 100
    }
}
