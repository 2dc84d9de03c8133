package uv

import wv.ActivitySearchCriteria

/** The activities to show on the map for a voucher of a product, by the user's criteria. */
data class MapActivityParams(
    val voucherId: String,
    val productId: String,
    val personCount: String?,
    val searchCriteria: ActivitySearchCriteria,
    val searchId: String?,
)
