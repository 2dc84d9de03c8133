package marker

import app.map.model.MapMarker

/** The activities of the marker the user tapped, once loaded, with their favourite hearts. */
data class SelectedMarkerState(
    val isLoading: Boolean = false,
    val isFavoriteEnabled: Boolean = false,
    val markers: List<MapMarker>? = null,
)
