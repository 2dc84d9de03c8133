/*
 * Builds listing parameters from the search criteria and passes them to the shared activities use
 * case. The use case calls back with a search id to fetch one page. There is no location check
 * here, and personCount may be null.
 */
package booking

import kx.ActivityPage
import activity.ActivityListing
import booking.model.FetchActivitiesParams as ActivityListingParams
import result.ApiResult
import wv.ActivitySearchCriteria

class FridayActivitiesFetcher(
    private val fetchActivitiesUseCase: FetchActivitiesUseCase,
    private val bookingRepository: BookingRepository
) {
    /**
     * This callback calls fetchActivitiesPage and passes page and pageSize through unchanged.
     */
    private suspend fun fetchFridayActivities(
        searchId: String,
        page: Int,
        pageSize: Int
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        bookingRepository.fetchActivitiesPage(searchId, page, pageSize)

    /**
     * The return type is inferred from FetchActivitiesUseCase.invoke. The criteria's
     * shortlistSearchId and searchId are copied into the parameters.
     */
    suspend fun fetchActivities(
        page: Int,
        pageSize: Int,
        productId: String,
        voucherId: String,
        searchCriteria: ActivitySearchCriteria,
        personCount: String? = null,
        forceRefresh: Boolean
    ) = fetchActivitiesUseCase.invoke(
        params = ActivityListingParams(
            page = page,
            pageSize = pageSize,
            productId = productId,
            voucherId = voucherId,
            personCount = personCount,
            searchCriteria = searchCriteria,
            shortlistSearchId = searchCriteria.shortlistSearchId,
            searchId = searchCriteria.searchId
        ),
        forceRefresh = forceRefresh,
        fridayApiCall = ::fetchFridayActivities
    )
}
