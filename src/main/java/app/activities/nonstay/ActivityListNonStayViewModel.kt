/*
 * Drives the non-stay activity list screen: on creation it reads the selected voucher, stops if
 * the voucher has no location, and starts coroutines that keep the UI state in step with search
 * criteria, favourites and the refine-search panel. Each new non-null search data value resets
 * pagination and fetches the first page of 20, which showActivities maps into the list together
 * with an optional refine-search banner. Later pages come from fetchMoreActivities, which shares
 * the nonStayPagination field with searchDataObserver. User actions either emit one-shot events on
 * eventFlow or update stateFlow directly.
 */
package app.activities.nonstay

import androidx.lifecycle.viewModelScope
import app.activitylist.ActivityListItem
import app.activitylist.PromoCode
import app.activitylist.SearchData
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import banner.GetRefineSearchBannerUseCase
import banner.SetDismissibleBannerDismissedUseCase
import base.BaseViewModel
import booking.ActivitySaver
import booking.ActivityViewTracker
import booking.FridayActivitiesFetcher
import booking.activities.filters.BookingFiltersMapper
import booking.filters.ResetBookingSelectedFiltersUseCase
import favorites.GetBookingFavoriteActivitiesFlowUseCase
import favorites.GetBookingFavoriteActivitiesUseCase
import favorites.HasFavoriteActivityUseCase
import favorites.ToggleBookingFavoriteActivityUseCase
import featuretoggle.AuthRepository
import featuretoggle.FeatureFlag
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale
import result.ApiResult
import geo.SearchLocation
import com.norvino.smartboxbeneficiary.system.LanguageManager
import activity.ActivityListing
import mapper.ActivityListItemsMapper
import kx.ActivityPage as PagedResult
import retail.IsInRetailModeUseCase
import searchcriteria.GetRelevantBookingSearchCriteriaUseCase
import searchcriteria.GetSearchCriteriaUseCase
import searchcriteria.ResetSaveBookingTempSearchCriteriaUseCase
import searchcriteria.SaveBookingTempSearchCriteriaUseCase
import voucher.GetSelectedVoucherUseCase
import uistate.ActivityListNonStayEvent
import uistate.ActivityListNonStayUiState
import vouchermodel.ActivityLocation

/**
 * languageManager is not kept as a field; it is read once to build the locale used for banner
 * lookup.
 */
class ActivityListNonStayViewModel(
    languageManager: LanguageManager,
    private val getSelectedVoucherUseCase: GetSelectedVoucherUseCase,
    private val getSearchCriteriaUseCase: GetSearchCriteriaUseCase,
    private val getRelevantSearchCriteriaUseCase: GetRelevantBookingSearchCriteriaUseCase,
    private val resetSaveBookingTempSearchCriteriaUseCase: ResetSaveBookingTempSearchCriteriaUseCase,
    private val saveBookingTempSearchCriteriaUseCase: SaveBookingTempSearchCriteriaUseCase,
    private val fetchIncludedActivitiesUseCase: FridayActivitiesFetcher,
    private val hasFavoriteActivityUseCase: HasFavoriteActivityUseCase,
    private val getBookingFavoriteActivitiesUseCase: GetBookingFavoriteActivitiesUseCase,
    private val getBookingFavoriteActivitiesFlowUseCase: GetBookingFavoriteActivitiesFlowUseCase,
    private val getRefineSearchBannerUseCase: GetRefineSearchBannerUseCase,
    private val setDismissibleBannerDismissedUseCase: SetDismissibleBannerDismissedUseCase,
    private val setSelectActivityIdUseCase: ActivitySaver,
    private val sendClickResultUseCase: ActivityViewTracker,
    private val toggleBookingFavoriteActivityUseCase: ToggleBookingFavoriteActivityUseCase,
    private val isInRetailModeUseCase: IsInRetailModeUseCase,
    private val featureToggleUseCase: AuthRepository,
    private val resetBookingSelectedFiltersUseCase: ResetBookingSelectedFiltersUseCase,
) : BaseViewModel<ActivityListNonStayUiState, ActivityListNonStayEvent>(
    initialState = ActivityListNonStayUiState(),
) {

    // Set once in init from the voucher location type and passed to the mapper in showActivities.
    private var isNonStayActivity: Boolean = false
    // Set to true in init before any observer starts, and passed as forceRefresh to both the
    // first-page fetch and every later page fetch.
    private var isCriteriaLoading: Boolean = false

    // Null until getSearchCriteriaUseCase first emits. searchDataObserver skips nulls, and
    // fetchMoreActivities returns early while it is null.
    private val searchData: MutableStateFlow<SearchData?> = MutableStateFlow(null)

    // searchDataObserver assigns a fresh value on each new search data value, and
    // fetchMoreActivities reads and replaces it, so paging relies on that first assignment having
    // happened.
    private lateinit var nonStayPagination: PromoCode
    private val locale: Locale = Locale(languageManager.language, languageManager.location)
    // Turns a page result and an optional banner into list items in showActivities.
    private val analytics: BookingFiltersMapper = BookingFiltersMapper()

    init {
        viewModelScope.launch {
            val voucher = getSelectedVoucherUseCase.execute()
            val isRetail = isInRetailModeUseCase()
            // With no location nothing else starts, and the screen keeps its initial state.
            val location = voucher.location ?: return@launch
            isNonStayActivity = location.type == ActivityLocation.LocationType.NON_STAY

            // Set before the observers launch so that the very first fetch already sees
            // forceRefresh as true.
            isCriteriaLoading = true
            resetBookingSelectedFiltersUseCase()
            // Each observer is launched as a child of this coroutine in viewModelScope, so they
            // all stop when the ViewModel is cleared.
            searchDataObserver(
                voucherId = voucher.id,
                city = location.id,
            )
            searchCriteriaObserver()

            // Outside this branch, the heart icons stay as the mapper produced them and
            // hasFavorite keeps its initial value.
            if (!isRetail && isFavoriteFeatureEnabled()) {
                favoriteObserver()
                hasFavoriteObserver()
            }

            relevantSearchCriteriaObserver(voucher.id, location.id)
        }
    }

    // Only Activity items get a new favoriteIcon, and banners and other items pass through
    // unchanged. A favourite code matches on either the activity id or its code: with
    // favoriteCodes ["A12"], an activity with id "7" and code "A12" gets the filled heart. When
    // activities is null, the current state list is used.
    private fun buildActivityListFrom(
        favoriteCodes: List<String>,
        activities: List<ActivityListItem>? = null,
    ): List<ActivityListItem> {
        return (activities ?: stateFlow.value.activities).map {
            if (it is ActivityListItem.Activity) {
                it.copy(
                    activity = it.activity.copy(
                        favoriteIcon =
                            if (favoriteCodes.any { code -> code == it.activity.id || code == it.activity.code }) {
                                DrawableResources.ic_favourite_heart_filled
                            } else {
                                DrawableResources.ic_favourite_heart_empty
                            },
                    ),
                )
            } else {
                it
            }
        }
    }

    fun onActivityClicked(activity: ActivityListing.ActivityListItem) {
        // The selection is saved synchronously, before the coroutine runs, so it is stored by the
        // time the ActivityClicked event is emitted.
        setSelectActivityIdUseCase.saveActivity(activity.asSavedActivity())
        viewModelScope.launch {
            // Runs as a child coroutine, so emitting the event does not wait for tracking to
            // finish.
            launch { sendClickResultUseCase.trackActivityView(activity.code) }
            eventFlow.emit(ActivityListNonStayEvent.ActivityClicked)
        }
    }

    fun onActivityFavoriteClicked(activityId: String) {
        viewModelScope.launch {
            // The list is not changed here; hearts only update when favoriteObserver's flow emits.
            toggleBookingFavoriteActivityUseCase(activityId)
        }
    }

    fun onBackButtonClicked() {
        // The emit call is suspending, so each of these click handlers emits from a launched
        // coroutine.
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.BackButtonClicked)
        }
    }

    fun onFavoritesClicked() {
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.FavoritesClicked)
        }
    }

    fun onFilterButtonClicked() {
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.FilterButtonClicked)
        }
    }

    fun onMapButtonClicked() {
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.MapButtonClicked)
        }
    }

    fun onOptionButtonClicked() {
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.OptionButtonClicked)
        }
    }

    fun onRefineSearchBannerClicked() {
        // Has the same effect as the panel's own entry point: it only opens the panel.
        onRefineSearchClicked()
    }

    fun onRefineSearchBannerDismissClicked(bannerId: Long, timestamp: Long) {
        viewModelScope.launch {
            // This returns once the store coroutine is launched, so the banner leaves the list
            // without waiting for the dismissal to be saved.
            dismissRefineSearchBanner(bannerId, timestamp)
            val activities = ActivityListItemsMapper.removeRefineSearchBanner(stateFlow.value.activities)
            stateFlow.update {
                it.copy(activities = activities.toImmutableList())
            }
        }
    }

    fun onRefineSearchClicked() {
        // The panel is closed again by onRefineSearchDismissClicked or
        // onRefineSearchShowResultClicked.
        stateFlow.update { it.copy(isRefineSearchVisible = true) }
    }

    private fun CoroutineScope.favoriteObserver(): Job = launch {
        // On a failed result nothing is collected, and the hearts stay as they are.
        val result = getBookingFavoriteActivitiesFlowUseCase()
        if (result is ApiResult.ApiSuccess) {
            // Each emission rebuilds the hearts over the current state list, and collectLatest
            // drops a pending update when a newer set arrives.
            result.data.collectLatest { favorites ->
                stateFlow.update {
                    it.copy(activities = buildActivityListFrom(favorites).toImmutableList())
                }
            }
        }
    }

    private fun CoroutineScope.hasFavoriteObserver(): Job = launch {
        // Behaves like favoriteObserver: a failure leaves hasFavorite at its current value.
        val result = hasFavoriteActivityUseCase()
        if (result is ApiResult.ApiSuccess) {
            result.data.collectLatest { hasFavorite ->
                stateFlow.update { it.copy(hasFavorite = hasFavorite) }
            }
        }
    }

    private fun isFavoriteFeatureEnabled(): Boolean {
        return featureToggleUseCase.isEnabled(FeatureFlag.FAVOURITE_FEATURE)
    }

    // Works as a retry-aware page step. Example: with currentPage 2 and lastLoadedPage 2,
    // currentPage advances to 3; on success lastLoadedPage becomes 3. If the request fails,
    // lastLoadedPage stays 2 while currentPage stays 3, so the next call asks for page 3 again
    // instead of skipping it.
    private fun fetchMoreActivities() {
        viewModelScope.launch {
            val voucher = getSelectedVoucherUseCase.execute()
            val location = voucher.location ?: return@launch

            val data = searchData.value ?: return@launch
            // The previous page finished loading, move on to the next one
            if (nonStayPagination.currentPage == nonStayPagination.lastLoadedPage) {
                nonStayPagination = nonStayPagination.copy(currentPage = nonStayPagination.currentPage + 1)
            }
            // Page size is 20 here and in both fetch calls. When the check fails, nothing is added
            // to the list.
            if (!nonStayPagination.canLoadMore(20)) return@launch

            // This snapshot, taken before the loading item is added, is what a failed fetch
            // restores.
            val previousActivities = stateFlow.value.activities
            val loadingActivities = ActivityListItemsMapper.addLoadingItem(previousActivities)
            stateFlow.update { it.copy(activities = loadingActivities.toImmutableList()) }
            nonStayPagination = nonStayPagination.copy(isLoading = true)

            val result = fetchIncludedActivitiesUseCase.fetchActivities(
                nonStayPagination.currentPage,
                20,
                location.id,
                voucher.id,
                data.criteria,
                forceRefresh = isCriteriaLoading,
            )
            // Any non-success result removes the loading item by restoring the snapshot, and
            // clears isLoading so a later call can try again.
            if (result !is ApiResult.ApiSuccess) {
                stateFlow.update { it.copy(activities = previousActivities) }
                nonStayPagination = nonStayPagination.copy(isLoading = false)
                return@launch
            }

            // Builds on stateFlow's current list rather than on the snapshot.
            val activities = ActivityListItemsMapper.appendPage(stateFlow.value.activities, result.data)
            // Favourites are fetched once per page so new items get the right hearts; on failure
            // every heart is shown as empty.
            val favorites = when (val favoritesResult = getBookingFavoriteActivitiesUseCase()) {
                is ApiResult.ApiFailure -> emptyList()
                is ApiResult.ApiSuccess -> favoritesResult.data
            }
            stateFlow.update {
                it.copy(activities = buildActivityListFrom(favorites, activities).toImmutableList())
            }
            // Recording the page lets the next call advance past it.
            nonStayPagination = nonStayPagination.copy(
                lastLoadedPage = nonStayPagination.currentPage,
                isLoading = false,
            )
        }
    }

    private fun showActivities(
        page: Int,
        result: ApiResult<PagedResult<ActivityListing.ActivityListItem>>,
        location: SearchLocation,
    ) {
        // Runs in its own coroutine so the banner lookup does not hold up the search data
        // collector. The whole list is replaced, not appended to, and failed results are handed to
        // the mapper as well.
        viewModelScope.launch {
            val banner = getRefineSearchBannerUseCase(location, locale)
            val activities = analytics.map(page, result, banner, isNonStayActivity)
            stateFlow.update { it.copy(activities = activities.toImmutableList()) }
        }
    }

    // Key under which a banner's dismissal is stored for the selected voucher
    private fun buildBannerKey(prefix: String, suffix: String): String {
        // The two parts are joined with no separator, so bannerId 42 and voucher id "V9" give
        // "42V9".
        return prefix + suffix
    }

    fun onRefineSearchDateClicked() {
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.RefineSearchDateClicked)
        }
    }

    fun onRefineSearchDismissClicked() {
        viewModelScope.launch {
            // Discards the temporary criteria before hiding the panel.
            resetSaveBookingTempSearchCriteriaUseCase()
            stateFlow.update { it.copy(isRefineSearchVisible = false) }
        }
    }

    fun onRefineSearchLocationClicked() {
        viewModelScope.launch {
            eventFlow.emit(ActivityListNonStayEvent.RefineSearchLocationClicked)
        }
    }

    fun onRefineSearchShowResultClicked() {
        viewModelScope.launch {
            // Saves the temporary criteria before hiding the panel.
            saveBookingTempSearchCriteriaUseCase()
            stateFlow.update { it.copy(isRefineSearchVisible = false) }
        }
    }

    fun refreshActivities() {
        // Shares fetchMoreActivities' paging step, so it follows the current nonStayPagination
        // state rather than restarting at the first page.
        fetchMoreActivities()
    }

    private fun CoroutineScope.searchCriteriaObserver(): Job = launch {
        // Every emission, null included, is written to searchData, and searchDataObserver reacts
        // to the non-null ones.
        getSearchCriteriaUseCase().collectLatest { data ->
            searchData.value = data
        }
    }

    private fun CoroutineScope.relevantSearchCriteriaObserver(voucherId: String, city: String): Job = launch {
        // The list is not touched; only relevantSearchCriteria in the state changes.
        getRelevantSearchCriteriaUseCase(voucherId, city).collectLatest { criteria ->
            stateFlow.update { it.copy(relevantSearchCriteria = criteria) }
        }
    }

    private fun CoroutineScope.searchDataObserver(voucherId: String, city: String): Job = launch {
        // collectLatest cancels an unfinished first-page fetch when newer search data arrives, so
        // only the latest criteria reach showActivities.
        searchData.filterNotNull().collectLatest { data ->
            nonStayPagination = PromoCode()
            val result = fetchIncludedActivitiesUseCase.fetchActivities(
                nonStayPagination.currentPage,
                20,
                city,
                voucherId,
                data.criteria,
                forceRefresh = isCriteriaLoading,
            )
            // The banner is looked up for the search data's location, not the voucher's location.
            showActivities(nonStayPagination.currentPage, result, data.location)
        }
    }

    private suspend fun dismissRefineSearchBanner(bannerId: Long, timestamp: Long) {
        // Launches its own coroutine in viewModelScope, so callers resume before the dismissal is
        // written. The key puts bannerId before the voucher id.
        viewModelScope.launch {
            val voucherId = getSelectedVoucherUseCase.execute().id
            setDismissibleBannerDismissedUseCase(buildBannerKey(bannerId.toString(), voucherId), timestamp)
        }
    }
}
