package booking.model

import wv.ActivitySearchCriteria

/** A page of activities to fetch for a voucher of a product, by the user's criteria. */
data class FetchActivitiesParams(
    val page: Int,
    val pageSize: Int,
    val productId: String,
    val voucherId: String,
    val personCount: String?,
    val searchCriteria: ActivitySearchCriteria,
    val shortlistSearchId: String? = null,
    val searchId: String? = null,
    val defaultDateFrom: org.threeten.bp.LocalDate? = null,
    val defaultDateTo: org.threeten.bp.LocalDate? = null,
)
