/*
 * Runs a map-view activity search in order: it clears pre-fetch state, stores the caller's
 * criteria through the repository, runs the same-criteria check, then calls the caller's fetch
 * callback with the stored search id. The fetcher classes supply the callback, so this class owns
 * only the search setup and the single retry. The retry state is an instance field, so every call
 * made on one instance shares it.
 */
package booking

import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import jx.LogNonFatalUseCase
import kx.ActivityPage
import booking.model.FridaySearchCriteria
import errors.ApiError
import result.ApiResult
import sw.AnalyticsEvent
import uv.MapActivityParams

class FetchMapActivitiesUseCase(
    private val bookingRepository: BookingRepository,
    private val awaitPreFetchRequestRunUseCase: HasPreFetchRequestRunningUseCase,
    private val checkSearchCriteriaTheSameFlowUseCase: CheckSearchCriteriaTheSameFlowUseCase,
    private val logNonFatalUseCase: LogNonFatalUseCase,
) {

    /**
     * This flag lives on the instance: a success or a failed retry resets it, so a later failure
     * may retry again.
     */
    private var searchIdTimedOut = false

    suspend operator fun <T> invoke(
        params: MapActivityParams,
        fridayApiCall: suspend (String) -> ApiResult<ActivityPage<T>>
    ): ApiResult<ActivityPage<T>> {
        awaitPreFetchRequestRunUseCase.resetPreFetch()
        // The same map view type is used for the same-criteria check and when the criteria are
        // saved again on retry.
        val viewType = ActivityType.Map.type
        val searchCriteria = bookingRepository.createSearch(
            personCount = params.personCount,
            productId = params.productId,
            voucherId = params.voucherId,
            searchCriteria = params.searchCriteria
        )
        // On the map path forceRefresh is fixed at false, whatever the caller wants.
        checkSearchCriteriaTheSameFlowUseCase.invoke(
            fridaySearchCriteria = searchCriteria,
            viewType = viewType,
            forceRefresh = false
        )
        return fetchFridayActivities(searchCriteria, viewType, fridayApiCall)
    }

    // On a failed call the search criteria are stored again to obtain a new search id and the call is retried;
    // a second failure in a row is returned as is.
    private suspend fun <T> fetchFridayActivities(
        searchCriteria: FridaySearchCriteria,
        viewType: String,
        fetch: suspend (String) -> ApiResult<ActivityPage<T>>
    ): ApiResult<ActivityPage<T>> {
        // With no stored search id it fails at once with an empty error message and makes no
        // fetch.
        val searchId = bookingRepository.getSearchId()
            ?: return ApiResult.ApiFailure(error = ApiError(""))
        return when (val response = fetch(searchId)) {
            is ApiResult.ApiSuccess -> {
                searchIdTimedOut = false
                ApiResult.ApiSuccess(response.data)
            }
            is ApiResult.ApiFailure -> {
                // Example: the first failure finds the flag false, so it logs, saves the criteria,
                // sets the flag and recurses. A second failure then finds it true, clears it and
                // returns a failure, so recursion goes at most one level deep.
                if (searchIdTimedOut) {
                    searchIdTimedOut = false
                    ApiResult.ApiFailure(error = ApiError(""))
                } else {
                    logNonFatalUseCase.log(
                        AnalyticsEvent(
                            source = AnalyticsEvent.AnalyticsSource.FRIDAY,
                            title = "404",
                            message = "Friday search id timeout",
                            description = "Current searchId has timeout inside Map View, requesting new search id with search criteria has been initiated",
                            value = searchCriteria
                        )
                    )
                    // The retry that follows reads the search id again through getSearchId, so the
                    // save must happen before the recursive call.
                    bookingRepository.saveSearchCriteria(searchCriteria, viewType)
                    searchIdTimedOut = true
                    fetchFridayActivities(searchCriteria, viewType, fetch)
                }
            }
        }
    }
}
