/*
 * ViewModel for a list screen that shows the self-redeem activities of one box, fed by store
 * updates, user input and connectivity. Box, sort, filter, scroll position, retry and connectivity
 * changes all write one request (box, sort, filter, start offset) into requestLive.
 * requestContentLive dispatches that request to mainStore as retrieveActivities, but only while
 * requestContent is observed, because Transformations.map is lazy. In parallel, the box and
 * connectivity state are turned into a list of Info rows with a sort header and an optional
 * loading footer. Clicks arrive through a PublishSubject and Rx streams and become LiveData events
 * or navigation.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.isCurrentBoxUpdated
import com.norvino.smartboxbeneficiary.extensions.logSelfRedeemActivitySelectionAction
import com.norvino.smartboxbeneficiary.extensions.models.isEmpty
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.LoadingInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SelfRedeemActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SelfRedeemClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SortClickAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class SelfRedeemActivitiesListViewModel(
    application: Application,
    val currentBoxId: String,
) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * Registered through addBehaviour in init; its connectivityState drives both re-requests and
     * the connection flag shown in the list header.
     */
    private val connectivityBehaviour: ConnectivityBehaviour

    /**
     * Written only from updateCurrentBox with postValue, so callbacks that read its value see the
     * last dispatched box, not one still pending.
     */
    val currentBoxLive: MutableLiveData<Box?> = MutableLiveData()
    /**
     * Latest filter from updateFilter; getUpdatedFilter merges it with the box's own filter rather
     * than using it alone.
     */
    private val filterInformationLive: MutableLiveData<FilterInformation?> = MutableLiveData()
    private val sortTypeLive: MutableLiveData<String?> = MutableLiveData()
    /**
     * Both currentActivityIndexLive and activityIdLive map this source, so one click feeds the
     * index lookup and the navigation side effects.
     */
    private val clickedActivityIdLive: MutableLiveData<String> = MutableLiveData()
    private val sortClickedLive: MutableLiveData<Unit> = MutableLiveData()

    /**
     * SingleLiveEvent is used for one-shot screen events so that a re-subscribing observer does
     * not replay an old click.
     */
    private val openSearchLive: SingleLiveEvent<Unit> = SingleLiveEvent()
    /**
     * The last visible item position, used as the start offset of the next page request.
     */
    private val lastItemPositionLive: MutableLiveData<Int?> = MutableLiveData()
    private val nearActivitiesLive: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val cancelSearchLive: SingleLiveEvent<Unit> = SingleLiveEvent()
    /**
     * Seeded with Unit in init, so its requestLive callback fires once as soon as requestLive
     * becomes active.
     */
    private val retryRequestLive: MutableLiveData<Unit> = MutableLiveData()
    /**
     * Kept so that bindClicks can drop the previous merged click subscription before creating a
     * new one.
     */
    private var clickDisposable: Disposable? = null

    /**
     * Holds the request as (box, sort, filter, start offset); every source below replaces it with
     * a new Quadruple rather than changing fields.
     */
    internal val requestLive: MediatorLiveData<Quadruple<Box?, String?, FilterInformation?, Int>> =
        MediatorLiveData()

    /**
     * Pair of the rows to display (null when the box or its activities are null) and the
     * connection state.
     */
    private val currentDataToDisplay: LiveData<Pair<List<Info>?, Boolean?>?>
    private val handleInfo: LiveData<Pair<List<Info>?, Boolean?>?>

    private val currentActivityIndexLive: LiveData<Int>
    private val activityIdLive: LiveData<String>

    private val requestContentLive: LiveData<Quadruple<Box?, String?, FilterInformation?, Int>?>

    init {
        connectivityBehaviour = ConnectivityBehaviour()
        addBehaviour(connectivityBehaviour)

        // Because this already holds a value, the retry source re-emits the current request once
        // when requestLive gains an observer.
        retryRequestLive.value = Unit

        // Initial request has no box, so requestContentLive dispatches nothing until a real box
        // arrives; sort "selection", offset 0.
        requestLive.value = Quadruple(null, "selection", FilterInformation(timestamp = 0L), 0)

        // Keyed by box id, so content updates of the same box (such as new pages) do not restart
        // the request; only a different box does, from offset 0.
        requestLive.addSource(
            currentBoxLive.distinctUntilChanged { box -> box?.id }
        ) { box ->
            box?.let {
                requestLive.value =
                    Quadruple(it, box.sort, getUpdatedFilter(it), 0)
            }
        }

        // A new sort restarts from offset 0 with the merged filter; it is ignored while no box is
        // known, and the same sort twice in a row is dropped.
        requestLive.addSource(
            sortTypeLive.distinctUntilChanged()
        ) { sortType ->
            sortType?.let {
                currentBoxLive.value?.let { box ->
                    val filter: FilterInformation = getUpdatedFilter(box)
                    requestLive.value = Quadruple(box, it, filter, 0)
                }
            }
        }

        // The filter is re-read through getUpdatedFilter instead of taking the emitted value
        // directly, and the box's stored sort is kept; the offset resets to 0.
        requestLive.addSource(
            filterInformationLive.distinctUntilChanged()
        ) { searchInformation ->
            currentBoxLive.value?.let { box ->
                val sort = box.sort
                val filter: FilterInformation = getUpdatedFilter(box)
                requestLive.value = Quadruple(box, sort, filter, 0)
            }
        }

        // Pages only when the offset changes: with a request at 0 and a last position of 20, a
        // request at offset 20 is issued; a second 20 emits nothing. A null position counts as 0.
        requestLive.addSource(
            lastItemPositionLive
        ) { lastItemPosition ->
            val currentPosition = lastItemPosition ?: 0
            multipleLet(requestLive.value, currentBoxLive.value) { (_, _, _, itemPosition), box ->
                if (itemPosition != currentPosition) {
                    requestLive.value =
                        Quadruple(box, box.sort, getUpdatedFilter(box), currentPosition)
                }
            }
        }

        // Re-assigning the same Quadruple still notifies observers, so requestContentLive
        // dispatches the identical request again.
        requestLive.addSource(
            retryRequestLive
        ) {
            requestLive.value = requestLive.value
        }

        // On reconnection the request is rebuilt at the current offset so the missing page is
        // fetched again; a false state issues nothing.
        requestLive.addSource(
            connectivityBehaviour.connectivityState.distinctUntilChanged()
        ) { connectionState ->
            multipleLet(currentBoxLive.value, requestLive.value, connectionState) { box, (_, _, _, itemPosition), connection ->
                if (connection) {
                    requestLive.value =
                        Quadruple(box, box.sort, getUpdatedFilter(box), itemPosition)
                }
            }
        }

        mainStore.state.isCurrentBoxUpdated(currentBoxId)

        // Rebuilt whenever the box or connectivity changes; the box source is de-duplicated so
        // identical boxes do not rebuild the list.
        currentDataToDisplay = Transformations.map(
            zipNullableLiveData(
                currentBoxLive.distinctUntilChanged(),
                connectivityBehaviour.connectivityState
            )
        ) { result ->
            result?.let {
                val box = result.first
                val connectionState = result.second

                val activities: ArrayList<Info>? = box?.activities?.let { currentActivities ->
                    val sort = box.sort ?: "selection"

                    val returnList = ArrayList<Info>()
                    // The unfiltered "selection" order lists called activities, then viewed ones,
                    // then the remaining activities; any other sort, or an active filter, uses the
                    // box order.
                    val hasCalledViewedActivities =
                        box.filter.isEmpty() && sort == "selection"
                    if (hasCalledViewedActivities) {
                        val calledActivities =
                            box.calledActivities.map { activity ->
                                Log.d(TAG, "returnList called size(${activity.index})")
                                SelfRedeemActivityInfo(
                                    activity.index ?: -1,
                                    activity as Activity,
                                    sort
                                )
                            }
                        returnList.addAll(calledActivities)

                        val viewedActivities =
                            box.viewedActivities.map { activity ->
                                Log.d(TAG, "returnList viewed size(${activity.index})")
                                SelfRedeemActivityInfo(
                                    activity.index ?: -1,
                                    activity as Activity,
                                    sort
                                )
                            }
                        returnList.addAll(viewedActivities)

                        // Remaining activities that are not already listed as called or viewed
                        val preloadedActivities =
                            currentActivities.filter { activity ->
                                returnList.none { info -> (info as SelfRedeemActivityInfo).activityData.id == (activity as Activity).id }
                            }.map { activity ->
                                SelfRedeemActivityInfo(
                                    activity.index ?: -1,
                                    activity as Activity,
                                    sort
                                )
                            }
                        returnList.addAll(preloadedActivities)
                    } else {
                        // Here the index is the position in box.activities, not activity.index,
                        // and preloaded entries are skipped while still counted; a preloaded entry
                        // at position 2 leaves the next row with index 3.
                        val currentActivities =
                            currentActivities.mapIndexedNotNull { index, activity ->
                                if (activity is Activity && !activity.isPreloaded()) {
                                    SelfRedeemActivityInfo(
                                        index,
                                        activity,
                                        sort
                                    )
                                } else {
                                    null
                                }
                            }
                        returnList.addAll(currentActivities)
                    }

                    // -1 marks the unfiltered case for SortInfo; with a filter the box total is
                    // passed, or 0 when the total is null.
                    val totalActivities = if (box.filter.isEmpty()) {
                        -1
                    } else {
                        box.totalExperienceCount ?: 0
                    }
                    // The sort header always sits at position 0, so every activity row is shifted
                    // by one in the list that the index lookup searches.
                    returnList.add(0, SortInfo(totalActivities, sort, connectionState))

                    // Compares the raw activity count with the box total: 20 loaded of 45 appends
                    // a LoadingInfo footer; a null total becomes 0 and gives no footer.
                    val maxActivitiesCount = box.totalExperienceCount ?: 0
                    if (currentActivities.size < maxActivitiesCount) {
                        returnList.add(LoadingInfo())
                    }

                    Log.v(
                        TAG,
                        "Update activities(${currentActivities.size}) updated to (${returnList.size})"
                    )
                    return@let returnList
                }

                return@map Pair(
                    activities?.toList(),
                    connectionState
                )
            }
        }

        // Pairs the display data with the box, de-duplicated by its filter, and passes on only the
        // display data and connection flag.
        handleInfo = Transformations.map(
            zipNullableLiveData(
                currentDataToDisplay,
                currentBoxLive.distinctUntilChanged { box -> box?.filter }
            )
        ) { pair ->
            pair?.first?.let {
                Pair(it.first, it.second)
            }
        }

        // Index of the first ActivityInfo row with the clicked id, counting the header row;
        // indexOfFirst gives -1 when no row matches, and 0 is used when there is no data.
        currentActivityIndexLive = Transformations.map(clickedActivityIdLive) { activityId ->
            val currentIndex = multipleLet(activityId, currentDataToDisplay.value) { actId, data ->
                val itemIndex = data.first?.indexOfFirst { info ->
                    return@indexOfFirst if (info is ActivityInfo) {
                        info.activityData?.id == actId
                    } else {
                        false
                    }
                }
                Log.v(TAG, "currentActivityId($activityId) currentActivityIndex($itemIndex)")
                return@multipleLet itemIndex
            }
            return@map currentIndex ?: 0
        }

        // Runs only while activityClicked is observed; when the id resolves in the store state it
        // sets the current activity, logs the selection and opens the pager, and the id is emitted
        // whether or not it resolved.
        activityIdLive = Transformations.map(clickedActivityIdLive) { activityId ->
            Log.i(TAG, "getActivityClicked activityId($activityId)")
            val state = currentState

            state.getSelfRedeemActivity(activityId)?.let { activity ->
                mainStore.dispatch(BoxesActions.SetCurrentActivityId(activity.id))
                TrackingManager.logSelfRedeemActivitySelectionAction(
                    activity.partner?.id,
                    activity.id
                )
                goToSelfRedeemPager(activity.id)
            }
            return@map activityId
        }

        // Each emission with a box dispatches retrieveActivities; a null filter becomes a default
        // FilterInformation().
        requestContentLive = Transformations.map(requestLive) { result ->
            result?.let { (box, sortType, filter, itemNumber) ->
                box?.let {
                    Log.v(
                        TAG,
                        "Update retrieveActivities(${box.id}, $sortType, $filter, $itemNumber)"
                    )
                    mainStore.dispatch(
                        BoxesActions.retrieveActivities(
                            boxId = box.id,
                            filter = filter ?: FilterInformation(),
                            listSort = sortType,
                            startOffset = itemNumber
                        )
                    )
                }
            }
            return@map result
        }
    }

    /**
     * Returns the merge of the box filter with the latest user filter, falling back to the box
     * filter when there is no user filter or the merge yields null.
     */
    private fun getUpdatedFilter(box: Box): FilterInformation {
        val filter: FilterInformation = box.filter
        filterInformationLive.value?.let { value ->
            val updatedFilter = FilterInformation.getLatestFilterInformation(
                filter,
                value
            )
            if (updatedFilter != null) {
                return updatedFilter
            }
        }
        return filter
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    /**
     * The box is posted before the base class handles the new state.
     */
    override fun updateState(newState: NorvinoState) {
        updateCurrentBox(newState)
        super.updateState(newState)
    }

    private fun updateCurrentBox(newState: NorvinoState) {
        val box = newState.boxes.getCurrentBox()
        Log.v(TAG, "updateState $box")
        // postValue allows calls off the main thread; several posts before the main thread runs
        // deliver only the last box.
        currentBoxLive.postValue(box)
    }

    /** Live data */

    val currentBox: LiveData<Box?> get() = currentBoxLive

    val searchCriteria: LiveData<FilterInformation?>
        get() = filterInformationLive

    val currentActivityIndex: LiveData<Int> get() = currentActivityIndexLive

    val activityClicked: LiveData<String> get() = activityIdLive

    val sortClicked: LiveData<Unit> get() = sortClickedLive

    val openSearch: LiveData<Unit> get() = openSearchLive

    val requestContent: LiveData<Quadruple<Box?, String?, FilterInformation?, Int>?>
        get() = requestContentLive

    val nearActivities: LiveData<Unit> get() = nearActivitiesLive

    val cancelSearch: LiveData<Unit> get() = cancelSearchLive

    fun getConnectivityStateLive(): LiveData<Boolean> = connectivityBehaviour.connectivityState

    fun getHandleInfo(): LiveData<Pair<List<Info>?, Boolean?>?> = handleInfo

    /** user actions */

    fun backPressed() {
        val filter = currentBoxLive.value?.filter
        // A non-empty filter makes back clear the filter instead of leaving the screen.
        if (!filter.isEmpty()) {
            updateFilter(FilterInformation())
        } else {
            BoxesActions.cancelRequest("retrieveActivities")
            // The current activity and the current search and activity list are cleared before
            // navigating back.
            clearCurrentActivity()
            clearCurrentSearchAndActivities()

            goBackOneScreen()
        }
    }

    fun callRetryRequest() {
        Log.v(TAG, "callRetryRequest")
        // Posting Unit makes requestLive re-emit its current request.
        retryRequestLive.postValue(Unit)
    }

    fun updateFilter(filter: FilterInformation) {
        Log.v(TAG, "updateFilterInformation $filter")
        filterInformationLive.value = filter
    }

    fun setAdapterSubject(subject: PublishSubject<ClickAction>) {
        // Added to disposables, so it lives until those are cleared; every call adds another
        // subscription to the given subject.
        subject.subscribe { clickAction ->
            if (clickAction is SortClickAction) {
                onSortClickedEvent()
            } else if (clickAction is SelfRedeemClickAction) {
                onSelfRedeemActivityClickedEvent(clickAction)
            }
        }.addTo(disposables)
    }

    private fun onSelfRedeemActivityClickedEvent(clickAction: SelfRedeemClickAction) {
        clickedActivityIdLive.postValue(clickAction.activityId)
    }

    private fun onSortClickedEvent() {
        sortClickedLive.postValue(Unit)
    }

    fun bindClicks(
        navigationClicks: Observable<Unit>,
        selfRedeemSearchClicks: Observable<Unit>,
        selfRedeemNearActivitiesClicks: Observable<Unit>,
        cancelSearchClicks: Observable<Unit>
    ) {
        // Removing from the composite also disposes the old subscription, so rebinding the views
        // does not handle each click twice.
        clickDisposable?.let { disposables.remove(it) }
        // Each stream is mapped to a code from the companion object so one subscriber can tell
        // them apart.
        val merged = Observable.merge(
            navigationClicks.map { NAVIGATION_CLICK },
            selfRedeemSearchClicks.map { SEARCH_CLICK },
            selfRedeemNearActivitiesClicks.map { NEAR_CLICK },
            cancelSearchClicks.map { CANCEL_SEARCH_CLICK }
        )
        // The merged clicks pass through the throttle extension; an error is logged and ends the
        // subscription.
        clickDisposable = merged.throttle().subscribe(
            { clicks ->
                when (clicks) {
                    NAVIGATION_CLICK -> backPressed()
                    SEARCH_CLICK -> openSearchLive.call()
                    NEAR_CLICK -> nearActivitiesLive.call()
                    CANCEL_SEARCH_CLICK -> cancelSearchLive.call()
                }
            },
            { throwable ->
                Log.v(TAG, "There was an error in the merge", throwable)
            }
        ).addTo(disposables)
    }

    fun setSortType(sortType: String) {
        Log.v(TAG, "setSortType $sortType")
        // Posted, then filtered by distinctUntilChanged in init, so re-selecting the active sort
        // triggers no request.
        sortTypeLive.postValue(sortType)
    }

    fun updateLastPosition(lastPosition: Int) {
        Log.v(TAG, "updateLastPosition $lastPosition")
        // Becomes the start offset of a new request only when it differs from the current one.
        lastItemPositionLive.postValue(lastPosition)
    }

    fun goToSelfRedeemPermissions() {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoToSelfRedeemPermissionScreen
        )
    }

    private fun goToSelfRedeemPager(activityId: String) {
        // Does nothing when no box has been received yet, since the pager needs the box id and
        // product id.
        currentBoxLive.value?.let { box ->
            navigationBehaviour.goToScreen(
                ScreenEvent.GoToSelfRedeemPagerActivityScreen(
                    FullActivityId(
                        box.id,
                        box.productId,
                        activityId
                    )
                )
            )
        }
    }

    fun goToSelfRedeemActivitiesMap() {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoToSelfRedeemActivitiesMapScreen(boxId = currentBoxId)
        )
    }

    fun startSearch() {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoToSearchScreen(
                boxId = currentBoxId
            )
        )
    }

    companion object {
        private const val TAG = "SelfRedeemActivitiesListViewModel"

        /**
         * Codes that tag which click stream emitted in bindClicks.
         */
        const val SEARCH_CLICK = 1
        const val NEAR_CLICK = 2
        const val CANCEL_SEARCH_CLICK = 3
        const val NAVIGATION_CLICK = 4
    }
}
