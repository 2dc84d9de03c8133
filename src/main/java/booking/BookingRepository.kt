/*
 * Declares the data contract for booking searches. The implementation holds a search id:
 * getSearchId and hasActiveSearch read it, observeSearchId streams it and saveSearchId writes it.
 * Search criteria are built by createSearch and stored by saveSearchCriteria. The remaining calls
 * fetch paged activities, voucher details, reviews, availability and product options. Most calls
 * suspend, and network-facing ones report their outcome through ApiResult.
 */
package booking

import app.activity.model.ActivityReviews2
import app.activity.model.ReviewSort
import activity.ActivityListing
import kotlinx.coroutines.flow.StateFlow
import kx.ActivityPage
import org.threeten.bp.LocalDate as ActivityDate
import wv.ActivitySearchCriteria
import booking.model.FridaySearchCriteria
import com.norvino.smartboxbeneficiary.api.model.Rating as RatingSummary
import app.tripadvisor.TripAdvisorImages
import result.ApiResult

interface BookingRepository {

    suspend fun fetchSearchId(): String

    fun hasActiveSearch(): Boolean

    /**
     * Null means no search id is stored; FetchActivitiesUseCase then returns a failure without
     * calling any page fetch.
     */
    fun getSearchId(): String?

    suspend fun fetchActivitiesFirstPage(searchId: String): ApiResult<ActivityPage<ActivityListing.ActivityListItem>>

    suspend fun createSearch(
        voucherId: String,
        productId: String,
        personCount: String?,
        searchCriteria: ActivitySearchCriteria
    ): FridaySearchCriteria

    suspend fun fetchVoucherDetails(voucherId: String): ApiResult<ActivityListing.ExperienceDetails>

    suspend fun fetchProductActivities(
        productId: String,
        sort: ReviewSort,
        page: Int,
    ): ApiResult<ActivityReviews2>

    /**
     * Reached through HasPreFetchRequestRunningUseCase before every list fetch started by
     * FetchActivitiesUseCase.
     */
    suspend fun clearPreFetch()

    fun saveSearchId(searchId: String)

    /**
     * Lets CheckSearchCriteriaTheSameFlowUseCase skip saving criteria equal to the current ones
     * unless a refresh is forced.
     */
    fun isSameSearchCriteria(fridaySearchCriteria: FridaySearchCriteria): Boolean

    suspend fun fetchActivitiesPage(
        searchId: String,
        page: Int,
        pageSize: Int
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>>

    suspend fun fetchActivityDetails(searchId: String): ApiResult<ActivityPage<ActivityListing.ActivityListItem>>

    suspend fun updateSearchView(searchId: String, xView: String)

    suspend fun fetchActivitiesNextPage(
        searchId: String,
        page: Int,
        pageSize: Int
    ): ApiResult<ActivityPage<ActivityListing.ActivityListItem>>

    suspend fun fetchFridayStatus(): ApiResult<ActivityListing.SelectedActivity>

    fun observeSearchId() : StateFlow<String?>

    suspend fun getSearchCriteria(): ActivityListing.ExperienceDetails

    suspend fun getBookingSummary() : TripAdvisorImages

    /**
     * SearchActivitiesUseCase passes this as the page call, so its searchId argument comes from
     * getSearchId.
     */
    suspend fun fetchActivitiesByPage(searchId: String, page: Int, pageSize: Int): ApiResult<ActivityPage<ActivityListing.ActivityListItem>>

    fun saveFridayStatus(activity: ActivityListing.SelectedActivity)

    suspend fun saveActivities(activities: List<ActivityListing.ActivityListItem>)

    suspend fun fetchAvailability(
        productId: String,
        voucherId: String,
        dateFrom: ActivityDate,
        isBedBank: Boolean
    ): ApiResult<ActivityListing.SelectedActivity>

    /**
     * Also called by FetchActivitiesUseCase after a failed page fetch, just before its single
     * retry.
     */
    suspend fun saveSearchCriteria(
        searchCriteria: FridaySearchCriteria,
        viewType: String
    )

    suspend fun fetchProductOptions(
        productId: String,
    ): ApiResult<List<RatingSummary>>
}
