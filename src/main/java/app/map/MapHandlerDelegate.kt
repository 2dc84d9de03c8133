package app.map

import a50.q
import aa.b_2
import app.language.LanguageManager
import app.map.marker.ClusterIconRenderer
import app.map.marker.MarkerImageCache
import app.map.model.MapMarker
import bg.a_2
import bg.c_2
import ca.g_2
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
    private var googleMap: aa.c_2? = null
    private var clusterManager: c_2<MapMarker>? = null
    private var markerRenderer: ClusterIconRenderer? = null
    private lateinit var initialBounds: LatLngBounds
    /**
     * Holds the highlighted g_2 and its marker; null means nothing is selected.
     */
    private var selectedMarkerPair: q<g_2?, MapMarker>? = null

    fun setMap(map: aa.c_2, setOnMapClickListener: (LatLng) -> Unit) {
        googleMap = map
        // The caller's listener runs first, then the highlighted icon is restored.
        googleMap?.D {
            setOnMapClickListener(it)
            clearSelection()
        }
    }

    /**
     * Does nothing until initialize has created clusterManager; f, e and g must keep this order.
     */
    fun setMarkers(markers: List<MapMarker>) {
        clusterManager?.f()
        clusterManager?.e(markers)
        clusterManager?.g()
    }

    fun fitBounds(markers: List<MapMarker>) {
        val builder = LatLngBounds.J()
        markers.forEach { marker -> builder.b(marker.position) }
        initialBounds = builder.a()
        // Only the camera move is guarded, and a failure there is printed rather than thrown.
        try {
            googleMap?.h(b_2.c(initialBounds, PADDING_DP))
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

                clusterManager = c_2<MapMarker>(context, googleMap).apply {
                    l(cg.c_2())
                    markerRenderer =
                        ClusterIconRenderer(
                            context,
                            googleMap,
                            this,
                            markerImageCache,
                            languageManagerLegacy
                        ).also {
                            p(it)
                        }
                }
                googleMap.t { refreshClusters(googleMap, getMarkers) }
                clusterManager?.n { cluster -> clusterClickHandler(googleMap, cluster) }
                clusterManager?.o { marker -> markerClickHandler(onMapMarkerClicked, marker) }
            }
        }
    }


    /**
     * refresh the visible clusters and the renderer's zoom level
     */
    private fun refreshClusters(
        googleMap: aa.c_2,
        getMarkers: () -> List<MapMarker>
    ) {
        updateClusters(googleMap, getMarkers)
        // The zoom level is read only after the clusters have been rebuilt.
        markerRenderer!!.setZoomLevel(googleMap.e().b)
    }

    /**
     * onClusterClickListener to zoom to the cluster
     */
    private fun clusterClickHandler(
        googleMap: aa.c_2,
        cluster: a_2<MapMarker>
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
        return markers.filter { marker -> bounds.U(marker.position) }
    }

    /**
     * update clusters
     */
    private fun updateClusters(
        googleMap: aa.c_2,
        getMarkers: () -> List<MapMarker>
    ) {
        val visibleBounds = googleMap.f().a().e
        // f() sits outside the try, so old items are already gone even when adding the new ones
        // fails; that failure is logged, not rethrown.
        clusterManager?.f()
        val visibleMarkers = filterMarkersInBounds(getMarkers.invoke(), visibleBounds)
        try {
            clusterManager?.e(visibleMarkers)
            clusterManager?.g()
        } catch (e: Exception) {
            Logger.log(TAG, e.message.toString())
        }
    }

    /**
     * zoom the camera to the bounds of the cluster
     */
    private fun zoomToCluster(
        cluster: a_2<MapMarker>,
        googleMap: aa.c_2?,
    ): Boolean {
        val builder = LatLngBounds.J()
        for (item in cluster.b()) {
            builder.b(item.position)
        }
        val bounds = builder.a()
        try {
            // Uses the same PADDING_DP as fitBounds, over 700; true is always returned.
            googleMap?.b(b_2.c(bounds, PADDING_DP), 700, null)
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
        // The callback runs on every click, even when the same g_2 is clicked again.
        onMapMarkerClicked.invoke(mapMarker.ids, mapMarker.position)

        val selectedCluster : g_2? = markerRenderer?.M(mapMarker)
        // Comparing a() of both sides means two nulls count as equal, so nothing changes in that
        // case.
        if (selectedCluster?.a() != selectedMarkerPair?.c()?.a()) {
            markerRenderer?.getSelectedClusterItemIcon(mapMarker)?.let {
                selectedCluster?.k(it)
            }

            // updateSelection reads the old selectedMarkerPair, so it must run before the pair is
            // replaced.
            updateSelection(selectedCluster)
            selectedMarkerPair = q(selectedCluster, mapMarker)
            // Animates over 600 to the clicked marker's position.
            googleMap?.b(b_2.b(mapMarker.position), 600, null)
        }
        return true
    }

    /**
     * reset the icon of the selected marker and clear the selection
     */
    private fun clearSelection() {
        // The pair is cleared even when no icon is returned for it.
        selectedMarkerPair?.let {
            val selectedCluster = it.a()
            val selectedMarker = it.b()

            markerRenderer?.getClusterItemIcon(selectedMarker)?.let {
                selectedCluster?.k(it)
            }
            selectedMarkerPair = null
        }
    }

    /**
     * restore the icon of the previously selected marker when another one is selected
     */
    private fun updateSelection(selectedCluster : g_2?) {
        if(selectedCluster?.a() != selectedMarkerPair?.c()?.a()) {
            selectedMarkerPair?.let {
                val cluster = it.a()
                val marker = it.b()

                markerRenderer?.getClusterItemIcon(marker)?.let {
                    cluster?.k(it)
                }
            }
        }
    }

    /**
     * Same clear-then-g sequence as setMarkers, with nothing added.
     */
    fun clearClusterItems() {
        clusterManager?.f()
        clusterManager?.g()
    }

    companion object {
        private const val TAG = "MapHandlerDelegate"
        /**
         * Passed unchanged to b_2.c by fitBounds and zoomToCluster.
         */
        private const val PADDING_DP = 100
    }
}
