/*
 * Runs a paged activity-list fetch for a search. invoke builds search criteria from the params,
 * saves them through CheckSearchCriteriaTheSameFlowUseCase when they changed or a refresh is
 * forced, and clears prefetch state. It then hands the stored search id to a caller-supplied page
 * call. On failure it logs a non-fatal event, saves the criteria again and retries once; the
 * isRetrying flag stops a second retry. The page call is generic, so any page item type passes
 * through unchanged.
 */
package booking

import kx.ActivityPage
import booking.model.FetchActivitiesParams
import booking.model.FridaySearchCriteria
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import errors.ApiError
import jx.LogNonFatalUseCase
import result.ApiResult
import sw.AnalyticsEvent

class FetchActivitiesUseCase(
    private val bookingRepository: BookingRepository,
    private val hasPreFetchRequestRunningUseCase: HasPreFetchRequestRunningUseCase,
    private val checkSearchCriteriaTheSameFlowUseCase: CheckSearchCriteriaTheSameFlowUseCase,
    private val logNonFatalUseCase: LogNonFatalUseCase,
    ) {

    /**
     * Shared by all calls on this instance. A success or a failed retry resets it, so a later
     * failure may retry again.
     */
    private var isRetrying = false //Friday search id timeout, prevent retry infinity loop

    /**
     * Example: the first failure finds isRetrying false, so it logs, saves, sets the flag and
     * recurses. A second failure finds it true, clears it and returns a failure. That makes at
     * most two apiCall calls per invoke.
     */
    private suspend fun <T> fetchFridayActivities(
        page: Int,
        pageSize: Int,
        viewType: String,
        fridaySearchCriteria: FridaySearchCriteria,
        apiCall: suspend (String, Int, Int) -> ApiResult<ActivityPage<T>>,
    ): ApiResult<ActivityPage<T>> {

        // With no stored id this fails at once, without calling apiCall or changing isRetrying.
        val searchId = bookingRepository.getSearchId()
            ?: return ApiResult.ApiFailure(error = ApiError(""))

        return when (val result = apiCall(searchId, page, pageSize)) {
            is ApiResult.ApiSuccess -> {
                isRetrying = false
                ApiResult.ApiSuccess(result.data)
            }
            is ApiResult.ApiFailure -> {
                if (isRetrying) {
                    isRetrying = false
                    ApiResult.ApiFailure(error = ApiError(""))
                } else {
                    logNonFatalUseCase.log(
                        AnalyticsEvent(
                            source = AnalyticsEvent.AnalyticsSource.FRIDAY,
                            title = "404",
                            message = "Friday search id timeout",
                            description = "Current searchId has timeout inside List View, requesting new search id with search criteria has been initiated",
                            value = fridaySearchCriteria
                        )
                    )
                    // The recursive call reads getSearchId again, so the retry uses whatever id is
                    // stored after this save.
                    bookingRepository.saveSearchCriteria(
                        fridaySearchCriteria,
                        viewType
                    )
                    // Set before recursing so that a failure inside the retry takes the branch
                    // above instead of retrying again.
                    isRetrying = true
                    //Retry once after saving the search criteria again
                    fetchFridayActivities(
                        page,
                        pageSize,
                        viewType,
                        fridaySearchCriteria,
                        apiCall
                    )
                }
            }
        }
    }

    suspend fun <T> invoke(
        params: FetchActivitiesParams,
        forceRefresh: Boolean,
        fridayApiCall: suspend (String, Int, Int) -> ApiResult<ActivityPage<T>>,
    ): ApiResult<ActivityPage<T>> {
        // Always the List view type, passed to both the criteria check and the save before a
        // retry.
        val viewType = ActivityType.List.type

        val fridaySearchCriteria =
            bookingRepository.createSearch(
                productId = params.productId,
                voucherId = params.voucherId,
                personCount = params.personCount,
                searchCriteria = params.searchCriteria
            )

        checkSearchCriteriaTheSameFlowUseCase.invoke(
            fridaySearchCriteria,
            viewType,
            forceRefresh
        )
        // Runs on every invoke after the criteria check and before the fetch, whatever the check
        // decided.
        hasPreFetchRequestRunningUseCase.resetPreFetch()

        return fetchFridayActivities(
            page = params.page,
            pageSize = params.pageSize,
            viewType = viewType,
            fridaySearchCriteria = fridaySearchCriteria,
            apiCall = fridayApiCall
        )
    }
}
