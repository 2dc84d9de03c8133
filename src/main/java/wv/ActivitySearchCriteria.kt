package wv

import app.filter.ActivityFilter
import geo.SearchLocation
import model.SearchDates

/**
 * What the user searches activities by: place, days and filters, with the search ids the backend
 * gave for it.
 */
data class ActivitySearchCriteria(
    val location: SearchLocation? = null,
    val searchDates: SearchDates? = null,
    val filters: List<ActivityFilter> = emptyList(),
    val sort: String? = null,
    val tripAdvisor: String? = null,
    val searchId: String? = null,
    val shortlistSearchId: String? = null,
) {
    val radius: Int? get() = location?.radius
    val dateFrom get() = searchDates?.start
    val dateTo get() = searchDates?.end
}
