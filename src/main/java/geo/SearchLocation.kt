package geo

/**
 * Where activities are searched: a named place within [radius] km of its [coordinates], or
 * anywhere when it has none.
 */
data class SearchLocation(
    val name: String? = null,
    val coordinates: Coordinates? = null,
    val radius: Int? = null,
    val isCurrentLocation: Boolean = false,
) {
    data class Coordinates(val placeId: String?, val latitude: Double, val longitude: Double)
}
