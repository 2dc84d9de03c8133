package mapui

/**
 * The map screen: whether it loads, the day it highlights (a string resource), and whether the
 * favourites button shows.
 */
data class MapUiState(
    val isLoading: Boolean = false,
    val highlightedDay: Int? = null,
    val hasFavorites: Boolean = false,
    val isFavoriteFeatureOn: Boolean = false,
    val isRetailMode: Boolean = false,
)
