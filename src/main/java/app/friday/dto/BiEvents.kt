package app.friday.dto

/** The user opened an activity of a search's results. */
data class BiClickEvent(
    val city: String,
    val region: String,
    val country: String,
    val type: String,
    val latitude: Double?,
    val longitude: Double?,
    val title: String,
    val plus: Int?,
    val supplierId: String,
    val category: String,
    val imageUrl: String,
    val rating: Double,
    val reviewCount: Int,
    val code: String?,
)

/** Activities of a search's results that the user was shown, "default" (the box's) or "plus" ones. */
data class BiHighlightedEvent(val search: Search, val items: List<Item>, val flavor: String) {
    data class Search(val productId: String, val dateFrom: String?, val dateTo: String?, val locationName: String?)

    data class Item(val code: String, val latitude: Double, val longitude: Double)
}
