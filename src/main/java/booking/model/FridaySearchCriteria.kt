package booking.model

import app.filter.ActivityFilter

/**
 * The search sent to the activity-search service (dates as yyyy-MM-dd, persons as "2,3,4").
 * Two searches with equal criteria are the same search.
 */
data class FridaySearchCriteria(
    val productId: String,
    val voucherId: String,
    val customerId: String? = null,
    val dateFrom: String? = null,
    val dateTo: String? = null,
    val filters: List<ActivityFilter>? = null,
    val searchType: String = "default",
    val placeId: String? = null,
    val radius: Int? = null,
    val persons: String? = null,
    val sort: String? = null,
    val tripAdvisor: String? = null,
    val locationName: String? = null,
    val userName: String? = null,
)
