/*
 * Drives a map screen that shows bookable activities as markers and a bottom sheet describing
 * whichever marker the user taps. The init block starts coroutines that load the selected voucher,
 * retail mode, the has-favorites flag and two search-criteria streams. Each criteria emission
 * triggers fetchMapActivities, which queries two activity sources at once, stores the results in
 * allActivities and rebuilds mapMarkers grouped by coordinates. bindMap gives the map delegate a
 * live view of mapMarkers and a click callback, and a tap filters allActivities into selected
 * markers with their favorite flags. A fetch goes ahead only after both the search criteria and
 * the selected voucher have been stored, so it depends on these coroutines finishing.
 */
package com.norvino.beneficiary.booking.activities.map

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.norvino.smartboxbeneficiary.R.string as StringResources
import app.map.MapHandlerDelegate
import com.google.android.gms.maps.GoogleMap as MapHandle
import booking.ActivityViewTracker
import booking.ActivitySaver
import booking.FridayMapActivitiesFetcher
import booking.MapPlusActivitiesFetcher
import booking.activities.filters.BookingFiltersMapper
import com.google.android.gms.maps.model.LatLng
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import refinesearch.RefineSearchState
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kx.ActivityPage as Page
import result.ApiResult
import result.orFalse
import base.BaseViewModel
import voucher.GetSelectedVoucherUseCase
import vouchermodel.ActivityLocation
import vouchermodel.MapActivity
import marker.BottomSheetState
import app.map.model.MapMarker
import app.map.model.MapMarkerFactory
import marker.SelectedMarkerState
import favorites.GetBookingFavoriteActivitiesUseCase
import favorites.HasFavoriteActivityUseCase
import favorites.ToggleBookingFavoriteActivityUseCase
import activity.ActivityListing
import mapui.MapUiState
import featuretoggle.AuthRepository
import featuretoggle.FeatureFlag
import wv.ActivitySearchCriteria
import searchcriteria.GetRelevantBookingSearchCriteriaUseCase
import searchcriteria.GetSearchCriteriaUseCase
import searchcriteria.SaveBookingTempSearchCriteriaUseCase
import retail.IsInRetailModeUseCase
import analytics.SendBiMapHighlightedUseCase
import com.norvino.smartboxbeneficiary.system.LanguageManager

/**
 * The base state starts at Refreshing, and init sets it again before anything else runs; the
 * public show* methods only swap this state, while the other flows carry the map, refine-search,
 * bottom-sheet and selected-marker data.
 */
class ActivitiesMapViewModel(
    private val toggleBookingFavoriteActivityUseCase: ToggleBookingFavoriteActivityUseCase,
    private val fetchMapActivitiesUseCase: FridayMapActivitiesFetcher,
    private val fetchPlusMapActivitiesUseCase: MapPlusActivitiesFetcher,
    private val sendClickResultUseCase: ActivityViewTracker,
    private val getSearchCriteriaUseCase: GetSearchCriteriaUseCase,
    private val getRelevantBookingSearchCriteriaUseCase: GetRelevantBookingSearchCriteriaUseCase,
    private val getBookingFavoriteActivitiesUseCase: GetBookingFavoriteActivitiesUseCase,
    private val setSelectActivityUseCase: ActivitySaver,
    private val getSelectedVoucherUseCase: GetSelectedVoucherUseCase,
    private val featureToggleUseCase: AuthRepository,
    private val isInRetailModeUseCase: IsInRetailModeUseCase,
    private val hasFavoriteActivityUseCase: HasFavoriteActivityUseCase,
    private val languageManagerLegacy: LanguageManager,
    private val mapHandlerDelegate: MapHandlerDelegate,
    private val saveBookingTempSearchCriteriaUseCase: SaveBookingTempSearchCriteriaUseCase,
    private val sendBiMapHighlightedUseCase: SendBiMapHighlightedUseCase
) : BaseViewModel<MapState, Unit>(MapState.Refreshing) {

    /**
     * Each mutable flow is exposed through a read-only StateFlow so that only this class can write
     * to it.
     */
    private val mapState = MutableStateFlow(MapUiState())
    val mapStateFlow: StateFlow<MapUiState> = mapState
    private val refineSearchState = MutableStateFlow<RefineSearchState?>(null)
    val refineSearchStateFlow: StateFlow<RefineSearchState?> = refineSearchState
    private val bottomSheetState = MutableStateFlow<BottomSheetState>(BottomSheetState())
    val bottomSheetStateFlow: StateFlow<BottomSheetState> = bottomSheetState

    /**
     * Holds every item returned by successful fetches, whichever source it came from, and lookups
     * by id or code on marker and detail clicks search it; entries from earlier fetches remain
     * because nothing here removes them.
     */
    private val allActivities = mutableSetOf<ActivityListing.ActivityListItem>()

    private val selectedMarkerState = MutableStateFlow<SelectedMarkerState>(SelectedMarkerState())
    val selectedMarkerStateFlow: StateFlow<SelectedMarkerState> = selectedMarkerState

    /**
     * The two criteria handlers overwrite this, and the last value written is the one the next
     * fetch uses.
     */
    private var currentSearchCriteria: ActivitySearchCriteria? = null
    private var selectedActivity: MapActivity? = null
    /**
     * Although it is named for favorites, it turns false when a fetch starts and true once
     * activity results are applied, and the init collector maps it to the refine-search loading
     * flag.
     */
    private val favoritesLoaded = MutableStateFlow(false)

    /**
     * The getMarkers lambda given in bindMap reads this field on every call, so reassigning it is
     * enough for the delegate to see new markers.
     */
    private var mapMarkers: List<MapMarker> = emptyList()
    /**
     * Holds the latest fetch so a newer criteria emission can cancel a fetch that is still
     * running.
     */
    private var fetchJob: Job? = null
    private val bookingFiltersMapper = BookingFiltersMapper()

    init {
        stateFlow.value = MapState.Refreshing
        handleVoucher()
        handleRetailMode()
        handleFavorites()
        handleTempSearchCriteria()
        handleSearchCriteria()
        // StateFlow emits its current value first, so this collector runs once with false
        // (loading) at start-up; if the refine state is still null at that moment,
        // updateRefineSearch keeps it null.
        viewModelScope.launch {
            favoritesLoaded.collect { loaded ->
                updateRefineSearch(isLoading = !loaded)
            }
        }
    }

    /**
     * Results from both sources are merged before grouping, so activities from different sources
     * that share coordinates end up in one cluster.
     */
    private fun updateMarkers(fridayItems: List<ActivityListing.ActivityListItem>, plusItems: List<ActivityListing.ActivityListItem>) {

        val allItems = fridayItems + plusItems

        // Activities sharing the same coordinates are merged into one cluster marker
        val groupedByCoordinates = allItems.groupBy { it.details.location.coordinates }

        // groupBy keeps the order in which each coordinate first appears; for example, three items
        // where two share a point give two markers: a cluster for the pair and a single marker for
        // the third.
        mapMarkers = groupedByCoordinates.values.map { activities ->
            if (activities.size == 1) {
                MapMarkerFactory.createSingle(activities[0])
            } else {
                MapMarkerFactory.createCluster(activities)
            }
        }
    }

    /**
     * A failed source adds nothing and counts as an empty list, so the map still shows markers
     * from the other source; the Friday items are applied before the Plus items.
     */
    private fun applyActivityResults(
        fridayResult: ApiResult<Page<ActivityListing.ActivityListItem>>,
        plusResult: ApiResult<Page<ActivityListing.ActivityListItem>>
    ) {
        val fridayActivities = when (fridayResult) {
            is ApiResult.ApiFailure -> emptyList()
            is ApiResult.ApiSuccess -> {
                allActivities.addAll(fridayResult.data.items)
                fridayResult.data.items
            }
        }
        val plusActivities = when (plusResult) {
            is ApiResult.ApiFailure -> emptyList()
            is ApiResult.ApiSuccess -> {
                allActivities.addAll(plusResult.data.items)
                plusResult.data.items
            }
        }
        updateMarkers(fridayActivities, plusActivities)
        // Marks loading as finished even when both sources failed.
        favoritesLoaded.value = true
    }

    /**
     * Flips the favorite flag of one selected marker but keeps its position. For example, with [A,
     * B, C] and index 1, filtering gives [A, C], and inserting the copy at 1 gives [A, B', C]. It
     * returns silently when there are no markers.
     */
    private fun toggleFavoriteLocally(markerIndex: Int) {
        val currentMarker =
            selectedMarkerState.value.markers?.get(markerIndex) ?: return
        val newMarkers =
            selectedMarkerState.value.markers?.filterIndexed { index, _ -> index != markerIndex }
                ?.toMutableList()
        newMarkers?.add(markerIndex, currentMarker.copy(isFavorite = !currentMarker.isFavorite))
        selectedMarkerState.update { it.copy(markers = newMarkers) }
    }

    private suspend fun fetchMapActivities() {
        // The loading flags are set before the guards below, so an early return leaves them as
        // they are.
        favoritesLoaded.value = false
        stateFlow.value = MapState.IsLoading(true)
        val searchCriteria = currentSearchCriteria ?: return
        val voucherId = selectedActivity?.id ?: return
        val locationId = selectedActivity?.location?.id ?: return
        val locationType = selectedActivity?.location?.type ?: return
        // The bottom sheet peek height comes from the search radius and filters through
        // BookingFiltersMapper.
        val peekHeight = bookingFiltersMapper.mapDistance(searchCriteria.radius, searchCriteria.filters)
        bottomSheetState.update { it.copy(peekHeight = peekHeight) }

        // Cancelling the previous job means an older fetch that has not finished cannot apply its
        // results after a newer one.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // Both requests run at the same time inside the job; awaiting Friday first only fixes
            // the order of arguments, not the order in which the requests finish.
            val fridayDeferred = async { fetchMapActivitiesUseCase.fetchMapActivities(voucherId, locationId, null, searchCriteria) }
            val plusDeferred = async { fetchPlusMapActivitiesUseCase.fetchMapPlusActivities(voucherId, locationId, null, locationType, searchCriteria) }
            applyActivityResults(fridayDeferred.await(), plusDeferred.await())
        }
    }

    /**
     * When the call fails, hasFavorites keeps its default. On success the collect runs as long as
     * the view-model scope lasts and copies each emitted value into the map state.
     */
    private fun handleFavorites() {
        viewModelScope.launch {
            when (val result = hasFavoriteActivityUseCase()) {
                is ApiResult.ApiFailure -> return@launch
                is ApiResult.ApiSuccess -> {
                    result.data.collect { value ->
                        mapState.update { it.copy(hasFavorites = value) }
                    }
                }
            }
        }
    }

    private fun handleRetailMode() {
        viewModelScope.launch {
            val retailMode = isInRetailModeUseCase()
            mapState.update { it.copy(isRetailMode = retailMode) }
        }
    }

    private fun handleSearchCriteria() {
        viewModelScope.launch {
            getSearchCriteriaUseCase().collect { criteria ->
                currentSearchCriteria = criteria.criteria
                fetchMapActivities()
            }
        }
    }


    /**
     * Loads the voucher again on its own, separately from handleVoucher. If loading throws, this
     * criteria stream is never collected. Each emission then replaces the criteria and starts a
     * fetch, the same as handleSearchCriteria.
     */
    private fun handleTempSearchCriteria() {
        viewModelScope.launch {
            val voucher = try {
                getSelectedVoucherUseCase.execute()
            } catch (e: Exception) {
                return@launch
            }
            val locationId = voucher.location?.id.orEmpty()
            getRelevantBookingSearchCriteriaUseCase(voucher.id, locationId).collect { criteria ->
                currentSearchCriteria = criteria
                fetchMapActivities()
            }
        }
    }

    /**
     * A failure here leaves selectedActivity null, and every later fetch then stops at its voucher
     * guard. A NON_STAY location type selects the location-only refine UI; any other type, or no
     * voucher, selects the full location-and-date UI.
     */
    private fun handleVoucher() {
        viewModelScope.launch {
            selectedActivity = try {
                getSelectedVoucherUseCase.execute()
            } catch (e: Exception) {
                null
            }
            val isNonStayVoucher = selectedActivity?.location?.type == ActivityLocation.LocationType.NON_STAY
            refineSearchState.update {
                when {
                    isNonStayVoucher -> RefineSearchState.LocationOnly(
                        isLoading = false,
                        location = null,
                        locationText = StringResources.refine_search_location_default,
                        onLocationClicked = { showErrorState() },
                        onLocationDismiss = { updateRefineSearch(location = null) },
                        onLocationSelect = { showErrorState() },
                    )
                    else -> RefineSearchState.Active(
                        isLoading = false,
                        location = null,
                        locationText = StringResources.refine_search_location_default,
                        label = null,
                        labelText = StringResources.refine_search_date_default,
                        onLabelClicked = { showLoadingState() },
                        onLabelDismiss = { updateRefineSearch(label = null) },
                        onDateSelect = { showLoadingState() },
                        onSearchClicked = { showErrorState() },
                    )
                }
            }
            // Only vouchers that show the date field get a default highlighted day.
            val highlightedDay = if (isNonStayVoucher) null else StringResources.refine_search_date_default
            mapState.update { it.copy(isLoading = true, highlightedDay = highlightedDay, isFavoriteFeatureOn = isFavoriteFeatureOn()) }
        }
    }

    /**
     * The flag is read when called, so the map state and selected-marker state each capture the
     * value it had at that moment.
     */
    private fun isFavoriteFeatureOn(): Boolean = featureToggleUseCase.isEnabled(FeatureFlag.FAVOURITE_FEATURE)

    private fun showErrorState() {
        stateFlow.update { MapState.Dismissed }
    }

    private fun showLoadingState() {
        stateFlow.update { MapState.Idle }
    }

    // Values not passed are taken from the current refine search state
    private fun updateRefineSearch(
        isLoading: Boolean = refineSearchStateFlow.value?.isLoading.orFalse(),
        location: String? = refineSearchStateFlow.value?.location,
        label: String? = refineSearchStateFlow.value?.label
    ) {
        refineSearchState.update { current ->
            when (current) {
                is RefineSearchState.Active -> current.copy(isLoading = isLoading, location = location, label = label)
                is RefineSearchState.LocationOnly -> current.copy(isLoading = isLoading, location = location)
                null -> null
            }
        }
    }

    /**
     * Registered in bindMap as the map's clear callback; it reverses the marker-click UI by
     * dropping the selection and showing the bottom sheet again.
     */
    private fun clearSelectedMarker() {
        selectedMarkerState.update { it.copy(markers = null) }
        bottomSheetState.update { it.copy(isVisible = true) }
    }

    /**
     * A failed favorites call gives an empty id list, so every marker is shown as not a favorite.
     * An activity counts as a favorite when either its id or its code is in the list.
     */
    private fun updateSelectedMarker(selectedActivities: List<ActivityListing.ActivityListItem>) {
        viewModelScope.launch {
            val favoriteActivitiesIds = when (val result = getBookingFavoriteActivitiesUseCase()) {
                is ApiResult.ApiFailure -> emptyList()
                is ApiResult.ApiSuccess -> result.data
            }
            val markers = selectedActivities.map { activity ->
                MapMarkerFactory.createFromActivity(
                    activity,
                    isFavorite = favoriteActivitiesIds.contains(activity.id) || favoriteActivitiesIds.contains(activity.code),
                    languageManagerLegacy.language
                )
            }
            selectedMarkerState.update {
                it.copy(
                    isLoading = false,
                    isFavoriteEnabled = isFavoriteFeatureOn(),
                    markers = markers
                )
            }
        }
    }

    /**
     * Unlike updateSelectedMarker, this matches favorites only against the marker id; it does
     * nothing when no markers are selected.
     */
    fun updateSelectedMarkerFavorite() {
        viewModelScope.launch {
            val selectedMarkers = selectedMarkerState.value.markers?.toMutableList() ?: return@launch
            val favoriteActivitiesIds = when (val result = getBookingFavoriteActivitiesUseCase()) {
                is ApiResult.ApiFailure -> emptyList()
                is ApiResult.ApiSuccess -> result.data
            }
            selectedMarkers.map { mapMarker ->
                mapMarker.copy(isFavorite = favoriteActivitiesIds.contains(mapMarker.id))
            }.toMutableList().also { updatedMarkers ->
                selectedMarkerState.update { it.copy(markers = updatedMarkers) }
            }
        }
    }


    /**
     * The id can be an activity's id or its code. The view tracking runs in its own child
     * coroutine, so the Empty state is set without waiting for it.
     */
    fun onActivityDetailClicked(id: String) {
        val selectedActivity = allActivities.firstOrNull { it.id == id || it.code == id } ?: return
        setSelectActivityUseCase.saveActivity(selectedActivity.asSavedActivity())
        viewModelScope.launch {
            launch { sendClickResultUseCase.trackActivityView(selectedActivity.code) }
            stateFlow.value = MapState.Empty
        }
    }

    fun showActivities() {
        stateFlow.update { MapState.Ready }
    }

    fun showNoResults() {
        stateFlow.update { MapState.Offline }
    }

    fun showLoadingMarkers() {
        stateFlow.update { MapState.Error }
    }

    /**
     * Sets the same Ready state as showActivities.
     */
    fun showRetry() {
        stateFlow.update { MapState.Ready }
    }

    /**
     * Marks the selection as loading and hides the bottom sheet before the markers are built in
     * the background; the analytics call and the marker build run in separate coroutines.
     */
    fun onMapMarkerClicked(ids: List<String>, position: LatLng) {
        Logger.log("Testing", "onMapMarkerClicked")
        selectedMarkerState.update { it.copy(isLoading = true) }
        bottomSheetState.update { it.copy(isVisible = false) }

        // The ids are matched against both id and code, the same lookup onActivityDetailClicked
        // uses.
        val selectedActivities = allActivities.filter { it.id in ids || it.code in ids }
        viewModelScope.launch {
            sendBiMapHighlightedUseCase(selectedActivities)
        }
        updateSelectedMarker(selectedActivities)
    }

    /**
     * Must be called before markers appear on the map. Passing a lambda rather than the list means
     * later fetches reach the delegate without another bind.
     */
    fun bindMap(googleMap: MapHandle, context: Context) {
        mapHandlerDelegate.setMap(googleMap) { clearSelectedMarker() }
        mapHandlerDelegate.initialize(
            context = context,
            languageManagerLegacy = languageManagerLegacy,
            getMarkers = { mapMarkers },
            onMapMarkerClicked = ::onMapMarkerClicked
        )
    }

    fun showEmptyState() {
        stateFlow.update { MapState.Closed }
    }

    /**
     * It passes the current location and label explicitly, which the defaults would do as well, so
     * only isLoading changes, to true.
     */
    fun enableRefineSearch() {
        val currentLocation = refineSearchStateFlow.value?.location
        val currentLabel = refineSearchStateFlow.value?.label
        updateRefineSearch(isLoading = true, location = currentLocation, label = currentLabel)
    }

    /**
     * The change is shown in the UI first; if the API call fails, the same index is toggled again
     * to restore the old flag. The marker id sent to the API is read after the local toggle, which
     * keeps the id the same and changes only the flag.
     */
    fun onSelectedMarkerFavoriteButtonClicked(index: Int) {
        toggleFavoriteLocally(index)
        viewModelScope.launch {
            val selectedMarker = selectedMarkerState.value.markers?.getOrNull(index) ?: return@launch
            val result = toggleBookingFavoriteActivityUseCase(selectedMarker.id)
            if (result is ApiResult.ApiFailure) {
                toggleFavoriteLocally(index)
            }
        }
    }

    /**
     * Goes back to the initial state the base class was given.
     */
    fun resetState() {
        stateFlow.value = MapState.Refreshing
    }
}
