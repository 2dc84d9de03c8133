/*
 * Starts a map-view search with no feature-flag or location checks, and uses fetchActivityDetails
 * for the search id as the fetch callback. Search setup and the single retry on failure happen in
 * FetchMapActivitiesUseCase.
 */
package booking

import kx.ActivityPage
import activity.ActivityListing
import result.ApiResult
import uv.MapActivityParams
import wv.ActivitySearchCriteria

class FridayMapActivitiesFetcher(
    private val fetchMapActivitiesUseCase: FetchMapActivitiesUseCase,
    private val bookingRepository: BookingRepository
) {
    private suspend fun fetchFromFriday(
        searchId: String
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>> =
        bookingRepository.fetchActivityDetails(searchId)

    /**
     * Unlike the list fetchers, this takes no page or pageSize, and the callback receives only the
     * search id.
     */
    suspend fun fetchMapActivities(
        voucherId: String,
        productId: String,
        personCount: String?,
        searchCriteria: ActivitySearchCriteria
    ) = fetchMapActivitiesUseCase.invoke(
        params = MapActivityParams(
            voucherId = voucherId,
            productId = productId,
            personCount = personCount,
            searchCriteria = searchCriteria,
            searchId = searchCriteria.searchId
        ),
        fridayApiCall = ::fetchFromFriday
    )
}
