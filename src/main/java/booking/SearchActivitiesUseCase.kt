/*
 * Decides whether a search reaches the activity list fetch. Only when the dates fail the
 * minimum-duration check and isMTT is false does it build FetchActivitiesParams. It then delegates
 * to FetchActivitiesUseCase, with fetchActivitiesByPage as the page call. Otherwise it returns an
 * empty successful page.
 */
package booking

import activity.ActivityListing
import kx.ActivityPage
import wv.ActivitySearchCriteria
import booking.model.FetchActivitiesParams
import result.ApiResult

class SearchActivitiesUseCase(
    private val bookingRepository: BookingRepository,
    private val fetchActivitiesUseCase: FetchActivitiesUseCase,
) {

    private suspend fun fetchFridayActivities(searchId: String, page: Int, pageSize: Int): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        bookingRepository.fetchActivitiesByPage(searchId, page, pageSize)

    /**
     * Null searchDates count as meeting the minimum and give false; with dates present, this is
     * true only when isAtLeast(minimumDuration) is false.
     */
    private fun isOutsideMinimumDuration(searchCriteria: ActivitySearchCriteria, minimumDuration: Int): Boolean =
        !(searchCriteria.searchDates?.isAtLeast(minimumDuration) ?: true)

    suspend fun search(
        page: Int,
        pageSize: Int,
        productId: String,
        voucherId: String,
        personCount: String,
        searchCriteria: ActivitySearchCriteria,
        minimumDuration: Int,
        isMTT: Boolean,
        forceRefresh: Boolean,
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        when {
            isOutsideMinimumDuration(searchCriteria, minimumDuration) && !isMTT -> {
                val fetchActivitiesParams = FetchActivitiesParams(
                    page = page,
                    pageSize = pageSize,
                    productId = productId,
                    voucherId = voucherId,
                    personCount = personCount,
                    searchCriteria = searchCriteria,
                    defaultDateFrom = searchCriteria.dateFrom,
                    defaultDateTo = searchCriteria.dateTo
                )
                fetchActivitiesUseCase.invoke(fetchActivitiesParams, forceRefresh, ::fetchFridayActivities)
            }
            else -> {
                // Example: null dates, or isMTT true, land here and get a success holding an
                // ActivityPage built from 0 and an empty list, not a failure.
                ApiResult.ApiSuccess(ActivityPage(0, emptyList()))
            }
        }
}
