/*
 * Builds listing parameters from the search criteria and hands them, with a page-fetching
 * callback, to the shared activities use case. The callback asks the repository for the next page,
 * using a search id that the use case supplies. How that id is obtained, and when a refresh
 * happens, are decided inside the use case.
 */
package booking

import kx.ActivityPage
import activity.ActivityListing
import booking.model.FetchActivitiesParams as ActivityListingParams
import result.ApiResult
import wv.ActivitySearchCriteria

class FetchActivitiesWithCriteria(
    private val fetchActivitiesUseCase: FetchActivitiesUseCase,
    private val bookingRepository: BookingRepository
) {
    private suspend fun fetchFridayActivities(
        searchId: String,
        page: Int,
        pageSize: Int
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        bookingRepository.fetchActivitiesNextPage(searchId, page, pageSize)

    suspend operator fun invoke(
        page: Int,
        pageSize: Int,
        productId: String,
        voucherId: String,
        personCount: String,
        searchCriteria: ActivitySearchCriteria,
        forceRefresh: Boolean
    ) : ApiResult<ActivityPage<ActivityListing.ActivityListItem>> {
        // Without a location nothing is requested: a successful empty page, ActivityPage(0,
        // emptyList()), is returned, and neither the use case nor the repository is called.
        searchCriteria.location ?: return ApiResult.ApiSuccess(ActivityPage(0, emptyList()))
        return fetchActivitiesUseCase.invoke(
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
}
