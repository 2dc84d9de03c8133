/*
 * Drives the box details screen by folding the current box, sort type, search criteria, arrival
 * date, scroll position and connectivity into one request tuple held by requestLive. Mapping that
 * tuple in requestContentLive dispatches BoxesActions.retrieveActivities to mainStore. The
 * resulting box from currentBoxLive is combined with the favourited activities and connectivity
 * into the Info rows the list shows: a sort header first, the activities, then an optional loading
 * row last. Clicks from the adapter subject and from the views given to bindClicks are routed to
 * navigation, single events or favourite updates. Favourites are fetched and toggled through the
 * injected IFavouritesManager, and each outcome is published as a FavouritesState that changes
 * only when the new state differs.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivities
import com.norvino.smartboxbeneficiary.extensions.areAllActivitesLoaded
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.hasActivities
import com.norvino.smartboxbeneficiary.extensions.isBoxMapFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.isNativeBookingFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isNonStayBox
import com.norvino.smartboxbeneficiary.extensions.logApplyActivityBookingDateFilter
import com.norvino.smartboxbeneficiary.extensions.logBoxMapTapAction
import com.norvino.smartboxbeneficiary.extensions.logClearActivityBookingDateFilter
import com.norvino.smartboxbeneficiary.extensions.logFavouriteAdded
import com.norvino.smartboxbeneficiary.extensions.logFavouriteRemoved
import com.norvino.smartboxbeneficiary.extensions.logFavouritesActivityViewed
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.models.isEmpty
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Quintuple
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.LoadingInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SortClickAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate

/**
 * When productId is given, the first favourites fetch and every onResume use it. Without it,
 * favourites start as an empty array.
 */
class BoxDetailsViewModel(
    application: Application,
    currentBoxId: String,
    val productId: String? = null
) : BaseBoxDetailsViewModel(application, currentBoxId) {

    /**
     * Resolved lazily through Koin from the application on first use.
     */
    private val favouritesManager: IFavouritesManager by getApplication<Application>().inject()

    /**
     * Set true after each state update, sort click and filter change, and set false after
     * favourites arrive or connectivity changes.
     */
    internal val shouldScrollToTop = MutableLiveData<Boolean>()

    /**
     * Latest criteria from updateFilterInformation, merged with the box's own filter through
     * FilterInformation.getLatestFilterInformation.
     */
    private val searchCriteriaLive = MutableLiveData<FilterInformation?>()
    private val sortTypeLive = MutableLiveData<String>()
    /**
     * Adapter position of the last visible row, posted by updateLastPosition; the pagination
     * source of requestLive reads it.
     */
    private val lastItemPositionLive = MutableLiveData<Int>()
    private val currentActivityIdLive = MutableLiveData<String?>()
    private val activityCardClickedLive = MutableLiveData<Boolean>()

    /**
     * The map FAB shows only when all of these hold: the box map toggle is on, the box has
     * activities, connectivity is present, and at least one of these is true: the box is non-stay,
     * retail mode is on, or native booking is enabled. Example: a stay box outside retail mode,
     * with native booking off and everything else true, yields false. configurationChangedLive
     * takes part only so the check runs again.
     */
    private val mapFabVisibilityLive = zipLiveData(
        currentBoxLive, retailModeLive, connectivityStateLive.distinctUntilChanged(), configurationChangedLive
    ).map { (currentBox, isRetailMode, hasConnectivity, _) ->
        val result = FirebaseRemoteConfiguration.isBoxMapFeatureToggleEnabled && currentBox.hasActivities() &&
                (currentBox.isNonStayBox() || isRetailMode || FirebaseRemoteConfiguration.isNativeBookingFeatureToggleEnabled) &&
                hasConnectivity
        Log.v(TAG, "RESULT: $result isBoxMapFeatureToggleEnabled(${FirebaseRemoteConfiguration.isBoxMapFeatureToggleEnabled}) " +
                "currentBox.hasActivities(${currentBox.hasActivities()}) " +
                "currentBox.isNonStayBox(${currentBox.isNonStayBox()}) isRetailMode($isRetailMode) " +
                "isNativeBookingFeatureToggleEnabled(${FirebaseRemoteConfiguration.isNativeBookingFeatureToggleEnabled}) " +
                "hasConnectivity($hasConnectivity)")
        result
    }

    private val sortClickedLive = MutableLiveData<Unit>()
    private val cancelSearchLive = SingleLiveEvent<Unit>()
    private val retryRequestLive = MutableLiveData<Unit>()
    private var clickDisposable: Disposable? = null
    private val sortItemVisibilityLive = MutableLiveData<Boolean>()
    private val arrivalDateLive = MutableLiveData<LocalDate?>()
    private val openDatePickerLive = SingleLiveEvent<Unit>()
    /**
     * Replaced by each getFavourites result, or by an empty array when fetching fails.
     */
    private val favouritedActivities = MutableLiveData<Array<FavoriteActivities>>()

    /**
     * Runs before requestLive is built further down, so the sort source there already holds
     * selection when it is first observed.
     */
    init {
        retryRequestLive.value = Unit
        activityCardClickedLive.value = false
        sortItemVisibilityLive.value = false
        sortTypeLive.value = "selection"
    }

    fun getFavouritedActivities(): MutableLiveData<Array<FavoriteActivities>> {
        return favouritedActivities
    }

    /**
     * Besides the base handling, this fills the current activity id from the new state and asks
     * the list to scroll to top. It uses postValue for that.
     */
    override fun updateState(newState: NorvinoState) {
        super.updateState(newState)
        updateCurrentActivityIdLive(newState)
        shouldScrollToTop.postValue(true)
    }

    /**
     * True only for a non-null box whose activities are not all loaded; a null box gives false.
     */
    private fun shouldHaveLoading(box: Box?) = box?.areAllActivitesLoaded()?.not() == true

    // The search criteria wins over the box filter when it is the more recent one
    private fun Box.getUpdatedFilter(): FilterInformation =
        searchCriteriaLive.value?.let { FilterInformation.getLatestFilterInformation(filter, it) } ?: filter

    /**
     * The tuple holds box, sort type, filter, arrival date and last position. It starts with no
     * box, the selection sort, a filter with timestamp 0, no date and position 0. Each source
     * rebuilds the whole tuple. Every source except pagination and connectivity resets the
     * position to 0, so a new query starts from the first page.
     */
    private val requestLive = MediatorLiveData<Quintuple<Box?, String?, FilterInformation, LocalDate?, Int>>().apply {
        value = Quintuple(null,
            "selection", FilterInformation(timestamp = 0L), null, 0)

        // When the box or the reset state of its experience count changes
        addSource(
            currentBoxLive.distinctUntilChanged { box -> box?.id to (box?.totalExperienceCount == null) }
        ) { currentBox ->
            if (currentBox != null) {
                // This source fires only when the box id changes or its totalExperienceCount
                // switches between null and non-null, so other updates to the same box issue no
                // request. Unlike the other sources, it keeps the sort from the previous tuple
                // rather than the box's own sort.
                value?.let { (_, sort) ->
                    val quad = Quintuple(currentBox, sort, currentBox.getUpdatedFilter(),
                        currentBox.date, 0)
                    value = quad
                }
            }
        }

        // When sort type changes
        addSource(sortTypeLive.distinctUntilChanged()) { sort ->
            if (sort != null && currentBoxLive.value != null) {
                // The sort comes from sortTypeLive, not from the box, and the position restarts at
                // 0.
                val currentBox = currentBoxLive.value
                val quad = Quintuple(currentBox, sort, currentBox!!.getUpdatedFilter(),
                    currentBox.date, 0)
                value = quad
            }
        }

        // When search criteria changes
        addSource(searchCriteriaLive) { searchInfo: FilterInformation? ->
            multipleLet(searchInfo, currentBoxLive.value) { newSearchCriteria, currentBox ->
                if (newSearchCriteria != currentBox.filter) {
                    // A request is rebuilt only when the new criteria differ from the filter the
                    // box already holds; getUpdatedFilter then picks between the two.
                    val quad = Quintuple(currentBox, currentBox.sort, currentBox.getUpdatedFilter(),
                        currentBox.date, 0)
                    value = quad
                }
            }
        }

        // When arrival date changes
        addSource(arrivalDateLive.distinctUntilChanged()) { date ->
            (currentBoxLive.value)?.let { currentBox ->
                val quad = Quintuple(currentBox, currentBox.sort, currentBox.getUpdatedFilter(),
                    date, 0)
                // Uses the new date instead of the box date, and the position restarts at 0.
                value = quad
            }
        }

        // Pagination turns the adapter position into an activity count. It removes the sort header
        // row and, while the box in the previous tuple is still loading, the loading row. Example:
        // position 21 with a loading row gives 19; with totalExperienceCount 30 a request for
        // position 21 is issued. A null count compares against -1, so only a result of -2 or less
        // passes.
        addSource(lastItemPositionLive) { lastItemPosition ->
            val position = lastItemPosition ?: 0
            multipleLet(value, currentBoxLive.value) { (requestBox), currentBox ->
                val result = if (shouldHaveLoading(requestBox)) position - 2 else position - 1
                Log.d(TAG, "lastItemPosition($position) finalPosition($result) " +
                        "activitiesSize(${currentBox.activities?.size}) " +
                        "totalExperienceCount(${currentBox.totalExperienceCount})")

                if (result < (currentBox.totalExperienceCount ?: -1)) {
                    val quad = Quintuple(currentBox, currentBox.sort, currentBox.getUpdatedFilter(),
                        currentBox.date, position)
                    value = quad
                }
            }
        }

        // When connectivity changes
        addSource(connectivityStateLive.distinctUntilChanged()) { newConnectivityState ->
            multipleLet(currentBoxLive.value, value, newConnectivityState) { currentBox, (_, _, _, _, lastPosition), isConnected ->

                if (isConnected) {
                    // A reconnect re-sends the current box's query at the last requested position.
                    // A disconnect only clears the scroll-to-top flag.
                    value = Quintuple(currentBox, currentBox.sort, currentBox.getUpdatedFilter(),
                        currentBox.date, lastPosition)
                }

                shouldScrollToTop.value = false
            }
        }

        // Runs while requestLive is built, so favourites are requested as soon as the view model
        // exists. With no productId an empty array is set instead, since rows are built from the
        // box together with favourites.
        this@BoxDetailsViewModel.productId?.let { prodId ->
            getFavourites(prodId)
        } ?: run {
            favouritedActivities.value = arrayOf()
        }
    }

    /**
     * This mapping is where the request is sent. Each tuple that reaches it dispatches
     * retrieveActivities with its box id, filter, sort, date and position, then passes on
     * unchanged. A tuple without a box, such as the initial one, dispatches nothing. LiveData.map
     * runs only while observed, so nothing is dispatched until getRequestContent has an observer.
     */
    private val requestContentLive: LiveData<Quintuple<Box?, String?, FilterInformation, LocalDate?, Int>> =
        requestLive.map { triple ->
            triple?.let { (currentBox, sortType, filterInformation, arrivalDate, lastPosition) ->
                currentBox?.apply {
                    Log.v(TAG, "Update getCurrentActivityIndex retrieveActivities($id, $sortType, $filterInformation, $arrivalDate, $lastPosition)")
                    mainStore.dispatch(BoxesActions.retrieveActivities(
                        id, filterInformation, sortType, arrivalDate, lastPosition)
                    )
                }
            }
            return@map triple
        }

    /**
     * Emits only when the display text of the box filter changes, with an empty string when the
     * box or text is null.
     */
    private val currentSearchTermToDisplay = currentBoxLive.distinctUntilChanged { box ->
        box?.filter.getDisplayText().orEmpty()
    }.map { box -> box?.filter.getDisplayText().orEmpty() }

    private val currentDataToDisplay = zipNullableLiveData(currentBoxLive, favouritedActivities, connectivityStateLive.distinctUntilChanged())
        .map { (currentBox, favourites, hasConnectivity) ->
        val retList = ArrayList<Info>()
        Log.v(TAG, "Update currentBox(${currentBox})")
        multipleLet(currentBox, favourites) { box, boxFavourites ->
            box.activities?.let { activities ->
                activities.mapIndexedNotNull { index, activity ->
                    if (activity is Activity && !activity.isPreloaded())
                        // Preloaded entries and non-Activity items are skipped, but activityIndex
                        // keeps the position in the box's list, so indexes can have gaps.
                        // Favourite toggles are offered only with the favourite feature enabled
                        // and outside retail mode.
                        ActivityInfo(
                            activityIndex = index,
                            activityData = activity,
                            hasDateSelected = box.date != null,
                            isFavourite = boxFavourites.any { it.id == activity.id },
                            enableFavourites = FirebaseRemoteConfiguration.isFavouriteFeatureEnabled && retailModeLive.value != true
                        )
                    else null
                }.let { retList.addAll(it) }
                // The sort header always goes at index 0. Its count is -1 when neither a filter
                // nor a date is set; otherwise it is totalExperienceCount, or 0 if that is null.
                // Example: a box with a date and a null count shows 0.
                retList.add(
                    0,
                    SortInfo(
                        resultsNumber = if (box.filter.isEmpty() && box.date == null) -1 else (box.totalExperienceCount
                            ?: 0),
                        sort = box.sort ?: "selection", isConnected = hasConnectivity
                    )
                )
                // The loading row goes last while more activities remain, which is why pagination
                // subtracts one more row in that case.
                if (shouldHaveLoading(currentBox))
                    retList.add(LoadingInfo())

                Log.v(TAG, "Update activities(${activities.size}) updated to (${retList.size})")
                retList
            }
        }
    }

    /**
     * Finds the row of the current activity in the rows last built; the sort header sits at 0, so
     * the first activity is at least 1. The lookup runs only when the id changes, so a later
     * rebuild of the rows does not update it. An id not found gives -1.
     */
    private val currentActivityIndexLive = currentActivityIdLive.map { currentActivityId ->
        multipleLet(currentActivityId, currentDataToDisplay.value) { activityId, data ->
            val index = data.indexOfFirst { (it as? ActivityInfo)?.activityData?.id == activityId }

            Log.v(TAG, "currentActivityId($currentActivityId) currentActivityIndex($index)")
            index
        }
    }

    /**
     * Last published favourites state, kept so that updateFavouriteState can drop repeats.
     */
    private var currentFavouriteState = IFavouritesManager.FavouritesState()
    private val favouritesState = MutableLiveData<IFavouritesManager.FavouritesState>()

    /**
     * Favourite clicks skip the throttle, so quick toggles on several cards all go through, while
     * sort and activity clicks are throttled. Clicks of other types are ignored.
     */
    fun setAdapterSubject(subject: PublishSubject<ClickAction>) {
        Observable.merge(
            listOf(
                subject.ofType(IFavouritesManager.ActivityFavouriteClickAction::class.java),
                subject.filter { action -> action !is IFavouritesManager.ActivityFavouriteClickAction }.throttle()
            )
        ).subscribe { clickedAction ->
            when (clickedAction) {
                is SortClickAction -> onSortClickedEvent(clickedAction)
                is ActivityClickAction -> onActivityClickedEvent(clickedAction)
                is IFavouritesManager.ActivityFavouriteClickAction -> onFavouriteClick(clickedAction)
            }
        }.addTo(disposables)
    }

    /**
     * Marks a card as clicked, stores the id in mainStore, then routes to the details screen.
     */
    private fun onActivityClickedEvent(selectedActivity: ActivityClickAction) {
        activityCardClickedLive.value = true
        updateCurrentActivityId(activityId = selectedActivity.activityId)
        handleActivityClicked(selectedActivity.activityId)
    }

    private fun updateCurrentActivityId(activityId: String) {
        mainStore.dispatch(BoxesActions.SetCurrentActivityId(activityId))
    }

    /**
     * Uses the current box's id, productId and date; with no current box nothing happens.
     */
    private fun handleActivityClicked(activityId: String) {
        Log.d(TAG, "handleActivityClicked activityId($activityId)")

        currentBoxLive.value?.let {
            Log.d(TAG, "Routing to activity details")
            navigationBehaviour.goToScreen(ScreenEvent.GoToActivityDetailsScreen(
                FullActivityId(it.id, it.productId, activityId), it.date))
        }
    }

    /**
     * Only signals the screen through sortClickedLive; the sort itself changes later through
     * setSortType.
     */
    private fun onSortClickedEvent(@Suppress("UNUSED_PARAMETER") clickAction: SortClickAction) {
        sortClickedLive.postValue(Unit)
        shouldScrollToTop.value = true
    }

    /**
     * Setting the criteria triggers the search source of requestLive; the current activity
     * selection is cleared as well.
     */
    fun updateFilterInformation(filter: FilterInformation) {
        Log.v(TAG, "updateFilterInformation $filter")
        searchCriteriaLive.value = filter
        shouldScrollToTop.value = true
        clearCurrentActivity()
    }

    /**
     * Logs the apply or clear first, then writes the date only when it differs. With no current
     * box, nothing is logged or changed.
     */
    fun updateDateFilter(date: LocalDate?) {
        currentBoxLive.value?.let { box ->
            when (date) {
                null -> TrackingManager.logClearActivityBookingDateFilter(box.productId)
                else -> TrackingManager.logApplyActivityBookingDateFilter(box.productId, date)
            }

            if (arrivalDateLive.value != date) {
                arrivalDateLive.value = date
            }

            clearCurrentActivity()
        }
    }

    /**
     * Only a null id is filled from state, so an id already in place is kept until the FAB click
     * sets it back to null.
     */
    private fun updateCurrentActivityIdLive(state: NorvinoState) {
        if (currentActivityIdLive.value == null) {
            currentActivityIdLive.postValue(state.boxes.currentActivityId)
        }
    }

    fun bindClicks(
            boxDetailsSearchBarCriteriaClicks: Observable<Unit>,
            boxDetailsDateFilterClicks: Observable<Unit>,
            boxDetailsSearchCancel: Observable<Unit>,
            boxDetailsFabClicks: Observable<Unit>) {
        // Removes the previous click subscription from disposables before adding the new one, so
        // repeated calls keep only the latest streams.
        clickDisposable?.let { disposables.remove(it) }
        // The four streams are mapped to constants so one subscriber can tell them apart. The
        // throttle applies to the merged stream, so clicks close together on different views are
        // throttled together.
        clickDisposable = Observable.merge(
            listOf(
                boxDetailsSearchBarCriteriaClicks.map { BOX_DETAILS_SEARCH_BAR_CRITERIA_CLICK },
                boxDetailsDateFilterClicks.map { BOX_DETAILS_DATE_FILTER_CLICK },
                boxDetailsSearchCancel.map { BOX_DETAILS_SEARCH_CANCEL_CLICK },
                boxDetailsFabClicks.map { BOX_DETAILS_FAB_CLICK }
            )
        )
            .throttle()
            .subscribe({ action ->
                when {
                   action == BOX_DETAILS_SEARCH_BAR_CRITERIA_CLICK -> navigationBehaviour.goToScreen(ScreenEvent.GoToSearchScreen(boxId = currentBoxId))
                   action == BOX_DETAILS_DATE_FILTER_CLICK -> openDatePickerLive.call()
                   action == BOX_DETAILS_SEARCH_CANCEL_CLICK -> cancelSearchLive.call()
                   action == BOX_DETAILS_FAB_CLICK -> {
                       TrackingManager.logBoxMapTapAction()
                       navigationBehaviour.goToScreen(ScreenEvent.GoToBoxMapScreen(currentBoxId))
                       // Resetting the id lets the next state update fill it again.
                       currentActivityIdLive.value = null
                   }
                   else -> {
                   }
                }

            }, {
                Log.v(TAG, "There was an error in merge of topImageClicks, boxOptionsClicks, " +
                        "boxDetailsSearchClicks, boxDetailsSearchBarCriteriaClicks, boxDetailsDateFilterClicks, " +
                        "boxDetailsSearchCancel, boxDetailsFabClicks")
            })
            .addTo(disposables)
    }

    fun goToFavouritesScreen() {
        onFavouriteToolbarClicked()
    }

    /**
     * Does nothing until the current box has an id.
     */
    fun goToMoreOptionsScreen() {
        currentBox.value?.id?.let {
            navigationBehaviour.goToScreen(ScreenEvent.GoToBoxOptionsScreen(it))
        }
    }

    fun setSortType(sortType: String) {
        Log.v(TAG, "setSortType $sortType")
        sortTypeLive.postValue(sortType)
    }

    /**
     * The pagination source of requestLive decides whether this position needs a new request.
     */
    fun updateLastPosition(lastPosition: Int) {
        Log.v(TAG, "updateLastPosition $lastPosition")
        lastItemPositionLive.postValue(lastPosition)
    }

    /**
     * Re-posting the same tuple makes requestContentLive map it again and repeat the dispatch,
     * since LiveData delivers a value even when it equals the old one.
     */
    fun callRetryRequest() {
        Log.v(TAG, "callRetryRequest")
        retryRequestLive.postValue(Unit)
        requestLive.value?.let { requestLive.postValue(it) }
    }

    fun getCurrentActivityIndex(): LiveData<Int?> = currentActivityIndexLive

    fun getMapFabVisibility(): LiveData<Boolean> = mapFabVisibilityLive

    fun getSortClicked(): LiveData<Unit> = sortClickedLive

    fun getCancelSearch(): LiveData<Unit> = cancelSearchLive

    fun getRequestContent() = requestContentLive

    fun getCurrentDataToDisplay() = currentDataToDisplay

    fun getCurrentSearchTermToDisplay() = currentSearchTermToDisplay

    fun getSortItemVisibility() = sortItemVisibilityLive.distinctUntilChanged()

    fun getArrivalDate(): LiveData<LocalDate?> = arrivalDateLive

    fun getOpenDatePicker(): LiveData<Unit> = openDatePickerLive

    fun getShouldScrollToTop(): LiveData<Boolean> = shouldScrollToTop

    fun updateSortItemVisibility(isVisible: Boolean) {
        sortItemVisibilityLive.value = isVisible
    }

    /**
     * Switches to the deep-linked box only when its voucher code differs from the current box id
     * and the store already holds a box under that code; otherwise the link is ignored. The
     * current activity, search and activities are cleared before UpdateCurrentBox is dispatched.
     */
    fun updateDeepLink(deepLinkInfo: DeepLinkInfo?) {
        if (deepLinkInfo is DeepLinkInfo.BoxDetails) {
            val newVoucherCode = deepLinkInfo.voucherCode
            val box = currentState?.let { state ->

                if (newVoucherCode != state.boxes.currentBoxId) {
                    state.boxes.boxes[newVoucherCode]

                } else
                    null
            }
            box?.let { activeBox ->
                clearCurrentActivity()
                clearCurrentSearchAndActivities()
                mainStore.dispatch(BoxesActions.UpdateCurrentBox(activeBox))
            }
        }
    }

    fun getFavouritesState(): MutableLiveData<IFavouritesManager.FavouritesState> = favouritesState

    private fun onFavouriteClick(event: IFavouritesManager.ActivityFavouriteClickAction) {
        // Read before the call and treated as true when unknown, so a failure then counts as an
        // add or remove error rather than a network error.
        val hasNetwork = connectivityBehaviour.connectivityState.value ?: true
        // Clears any earlier error before the update starts.
        updateFavouriteState(currentFavouriteState.copy(error = null))

        favouritesManager.updateFavourite(
            productId = currentBox.value?.productId,
            favouriteId = event.activityId,
            isFavourite = event.isFavourite
        )
            .doOnComplete {
                // On completion, favourites are fetched again for the current box's productId.
                getFavourites(currentBox.value?.productId)
            }
            .subscribe({
                Log.d(TAG, "Updated the favourite with success.")
                updateFavouriteState(currentFavouriteState.copy(error = null))
                // isFavourite true logs a removal and false logs an addition. The error branch
                // maps the same way, to RemoveError and AddError.
                when (event.isFavourite) {
                    true -> TrackingManager.logFavouriteRemoved(currentBox.value?.id, event.activityId, BoxDetailsActivity::class.java.simpleName)
                    false -> TrackingManager.logFavouriteAdded(currentBox.value?.id, event.activityId, BoxDetailsActivity::class.java.simpleName)
                }
            }, {
                Log.e(TAG, "Could not update the favourite.")
                updateFavouriteState(
                    currentFavouriteState.copy(error = when {
                        hasNetwork -> when (event.isFavourite) {
                            true -> IFavouritesManager.FavouriteError.RemoveError(event.rvPosition, event.isFavourite)
                            false -> IFavouritesManager.FavouriteError.AddError(event.rvPosition, event.isFavourite)
                        }
                        else -> IFavouritesManager.FavouriteError.NetworkError(event.rvPosition, event.isFavourite)
                    })
                )
            })
            .addTo(disposables)
    }

    private fun onFavouriteToolbarClicked() {
        val boxId = currentBox.value?.id
        val productId = currentBox.value?.productId

        Log.d(TAG, "Trying to open favourites. boxId: $boxId - productId: $productId")
        multipleLet(boxId, productId) { box, product ->
            TrackingManager.logFavouritesActivityViewed(box, BoxDetailsActivity::class.java.simpleName)
            navigationBehaviour.goToScreen(ScreenEvent.GoToFavourites(product, box))
        }
    }

    /**
     * Success and failure both stop the list from jumping to the top. A failure leaves an empty
     * favourites array and sets FetchError.
     */
    private fun getFavourites(productId: String?) {
        favouritesManager.getFavourites(productId)
            .subscribe({ activities ->
                Log.d(TAG, "Retrieved ${activities.data.size} favourites.")
                shouldScrollToTop.value = false
                favouritedActivities.value = activities.data
                updateFavouriteState(currentFavouriteState.copy(error = null))
            }, { e ->
                Log.e(TAG, "Could not retrieve favourites.", e)
                shouldScrollToTop.value = false
                favouritedActivities.value = arrayOf()
                updateFavouriteState(
                    currentFavouriteState.copy(
                        error = IFavouritesManager.FavouriteError.FetchError
                    )
                )
            })
            .addTo(disposables)
    }

    /**
     * Equal states are dropped, so clearing an error that is already null does not notify
     * observers again.
     */
    private fun updateFavouriteState(newState: IFavouritesManager.FavouritesState) {
        if (newState == currentFavouriteState) return
        currentFavouriteState = newState
        favouritesState.value = currentFavouriteState
    }

    /**
     * Refreshes with the constructor productId, which may be null. The refresh after a toggle uses
     * the current box's productId instead.
     */
    fun onResume() {
        getFavourites(productId)
    }

    /**
     * The click codes tag the merged streams in bindClicks.
     */
    companion object {
        const val TAG = "BoxDetailsViewModel"
        const val BOX_OPTIONS_CLICK = 1
        const val BOX_DETAILS_SEARCH_BAR_CRITERIA_CLICK = 2
        const val BOX_DETAILS_DATE_FILTER_CLICK = 3
        const val BOX_DETAILS_SEARCH_CANCEL_CLICK = 4
        const val BOX_DETAILS_FAB_CLICK = 5
    }
}
