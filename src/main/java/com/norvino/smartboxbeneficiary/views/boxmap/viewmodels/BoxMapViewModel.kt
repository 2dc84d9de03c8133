/*
 * Drives the box map screen. It mirrors the store's current box and retail mode into LiveData, and
 * merges the box, the typed search filter and the arrival date into one quadruple. That quadruple
 * feeds requestLocationsLive, which dispatches the location request; requestContent dispatches
 * activity page requests. Both are Transformations.map results, so they only run while the view
 * observes them. currentDataToDisplay turns the box into list rows, with row 0 as the summary. Map
 * rows, markers, camera centring and marker highlighting are tied together through
 * currentActivityIndex, previousPosition and newPinSelectedLive. Click streams become single-shot
 * events, and favourite toggles go through the injected favourites manager.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import android.app.Application
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivities
import com.norvino.smartboxbeneficiary.errors.RetrieveActivitiesAppError
import com.norvino.smartboxbeneficiary.errors.RetrieveActivitiesLocationsAppError
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.logBoxMapExperienceTapAction
import com.norvino.smartboxbeneficiary.extensions.logFavouriteAdded
import com.norvino.smartboxbeneficiary.extensions.logFavouriteRemoved
import com.norvino.smartboxbeneficiary.extensions.logFavouritesActivityViewed
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.NavigationContainerActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.map.ExperienceClusterRenderer
import com.norvino.smartboxbeneficiary.system.map.ExperienceMapItem
import com.norvino.smartboxbeneficiary.system.map.NorvinoClusterManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivitySkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.BaseActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.BoxSummaryInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityMapClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.EndlessRecyclerViewScrollListener
import com.norvino.smartboxbeneficiary.views.base.viewmodels.NavigationDrawerViewModel
import com.norvino.smartboxbeneficiary.views.boxmap.activities.BoxMapActivity
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate

/**
 * View model for one box's map. boxId is only used to open the search and box options screens;
 * everything else reads the box the store reports as current.
 */
class BoxMapViewModel(application: Application, val boxId: String) :
    NavigationDrawerViewModel(application) {


    /**
     * Resolved lazily from Koin through the application, so it is first looked up when a
     * favourites call runs.
     */
    private val favouritesManager: IFavouritesManager by getApplication<Application>().inject()

    /**
     * Latest favourites list for the box's product. It is set to an empty array when fetching
     * fails, so rows are still built, just with nothing marked as favourite.
     */
    val favouritedActivities = MutableLiveData<Array<FavoriteActivities>>()


    /**
     * favouritesState is what the view observes. currentFavouriteState is the local copy that
     * updates are built from with copy() and compared against in updateFavouriteState.
     */
    val favouritesState = MutableLiveData<IFavouritesManager.FavouritesState>()
    var currentFavouriteState: IFavouritesManager.FavouritesState =
        IFavouritesManager.FavouritesState()

    companion object {
        const val TAG = "BoxMapViewModel"

        // Codes that tag each merged click stream in bindClicks so that one subscriber can tell
        // them apart.
        const val FAB_LIST_CLICK = 1
        const val FAB_CENTER_CLICK = 2
        const val SEARCH_CLICK = 3
        const val CANCEL_SEARCH_CLICK = 4
        const val DATE_FILTER_CLICK = 5


    }


    /**
     * Filter, arrival date, box and connectivity, combined. init seeds it with an empty filter and
     * no box, so requestLocationsLive yields null until a box arrives.
     */
    internal val searchArrivalCurrentBoxLive =
        MediatorLiveData<Quadruple<FilterInformation, LocalDate?, Box?, Boolean?>>()

    /**
     * Posted from updateCurrentBox on every store update, so new values arrive on the main thread
     * after a delay, not at once.
     */
    internal val currentBoxLive = MutableLiveData<Box?>()
    internal val retailModeLive = MutableLiveData<Boolean>()

    /**
     * Seeded with Unit in init so both retry maps emit once at start. callRetryRequest posts it
     * again.
     */
    private val retryRequestLive = MutableLiveData<Unit>()
    private val searchCriteriaLive = MutableLiveData<FilterInformation>()
    /**
     * Starts false. The bounds overload of centerMap does nothing until the view sets this to true
     * through getIsMapReady.
     */
    internal val isMapReadyLive = MutableLiveData<Boolean>()
    /**
     * Holds a row of currentDataToDisplay, not an activity index. Row 0 is the summary. The
     * observer added in onMapReadyCallback turns each value into a navigateToPosition call.
     */
    private val newPinSelectedLive = MutableLiveData<Int?>()
    internal val mapMovedLive = MutableLiveData<Boolean>()
    /**
     * Kept so a second bindClicks call can drop the previous merged subscription before making a
     * new one.
     */
    private var clickDisposable: Disposable? = null

    /**
     * Checked again on each retry signal, not on state changes. It is true only when the store's
     * boxes error is a RetrieveActivitiesLocationsAppError at that moment.
     */
    private val retryActivitiesLocations =
        Transformations.map(
            retryRequestLive
        ) { _ ->
            (currentState?.boxes?.error != null &&
                    currentState?.boxes?.error is RetrieveActivitiesLocationsAppError)
        }

    /**
     * Same check as above, but for RetrieveActivitiesAppError. It feeds requestContent.
     */
    private val retryActivities =
        Transformations.map(
            retryRequestLive
        ) { _ ->
            (currentState?.boxes?.error != null &&
                    currentState?.boxes?.error is RetrieveActivitiesAppError)
        }

    /**
     * Written only by updateDateFilter. It is the third source of searchArrivalCurrentBoxLive.
     */
    private val arrivalDateLive = MutableLiveData<LocalDate?>()

    /**
     * Single-shot events so that a click reaches an observer only once. bindClicks fires these;
     * backPressed fires backPressedLive.
     */
    private val openDatePickerLive = SingleLiveEvent<Unit?>()

    private val fabListLive = SingleLiveEvent<Unit?>()
    private val fabCenterLive = SingleLiveEvent<Unit?>()
    private val openSearchLive = SingleLiveEvent<Unit?>()
    private val cancelSearchLive = SingleLiveEvent<Unit?>()
    private val backPressedLive = SingleLiveEvent<Unit?>()

    /**
     * Row navigated to last, or -1 for none. navigateToPosition uses it to put the old marker's
     * default icon back.
     */
    private var previousPosition: Int = -1


    /**
     * Property initialisers and this block run in the order they are declared. That means
     * retryRequestLive already exists here, but showArrivalDate and the maps declared below it do
     * not yet.
     */
    init {
        retryRequestLive.value = Unit
        isMapReadyLive.value = false
        // Connectivity comes from the base class's connectivityStateLive and is sampled again each
        // time the quadruple is rebuilt.
        searchArrivalCurrentBoxLive.value = Quadruple(FilterInformation(), null, null, connectivityStateLive.value)
        clearCurrentActivity()

        // Update search information on box layout loaded OR currentBoxLive update
        searchArrivalCurrentBoxLive.addSource(currentBoxLive.distinctUntilChanged { it?.id }) { box ->
            if (box != null) {
                // Only a change of box id gets through, so store updates that only add pages to
                // the same box do not trigger a new location request. Null boxes are ignored.
                Log.d(TAG, "searchArrivalCurrentBoxLive::currentBoxLive boxDate(" + box.date + " boxSearch(" + box.filter + " boxDate(" + box.date + ")))")
                // getUpdatedFilter merges any search typed before the box arrived, so that search
                // is not lost.
                searchArrivalCurrentBoxLive.value = Quadruple(
                    getUpdatedFilter(box),
                    box.date,
                    box,
                    connectivityStateLive.value
                )
            }
        }

        // Update search information when on search input update filterLive
        searchArrivalCurrentBoxLive.addSource(searchCriteriaLive.distinctUntilChanged()) { filterLive ->
            filterLive?.let { it ->
                currentBoxLive.value?.let { safeBox ->
                    val updatedFilter = getUpdatedFilter(safeBox)

                    // A new search with no box loaded is only stored. getUpdatedFilter picks it up
                    // when a box arrives. It emits only when the merged filter differs from the
                    // box's stored filter; a search equal to box.filter causes no request.
                    if (safeBox.filter != updatedFilter) {
                        Log.d(TAG, "searchArrivalCurrentBoxLive::searchCriteriaLive oldSearch(" + safeBox.filter + ") filterLive(" + it + ")")

                        searchArrivalCurrentBoxLive.value = Quadruple(
                            updatedFilter,
                            safeBox.date,
                            safeBox,
                            connectivityStateLive.value
                        )
                    }
                }
            }

        }

        // Update search information from date change
        searchArrivalCurrentBoxLive.addSource(arrivalDateLive.distinctUntilChanged()) { arrivalDate ->
            currentBoxLive.value?.let { safeBox ->
                Log.d(TAG, "searchArrivalCurrentBoxLive::arrivalDateLive arrivalDate($arrivalDate)")
                // This uses the box's own filter, not the merged search filter. A null date
                // (cleared) emits as well, as long as it differs from the previous date.
                searchArrivalCurrentBoxLive.value =
                    Quadruple(
                        safeBox.filter,
                        arrivalDate,
                        safeBox,
                        connectivityStateLive.value
                    )
            }
        }

    }


    /**
     * Null until retail mode is known. Otherwise it is true only in retail mode when the box has
     * no date. For example, retail true with box.date null gives true, and a null box also gives
     * true because box?.date is then null.
     */
    private val showArrivalDate: LiveData<Boolean?> =
        Transformations.map(
            zipNullableLiveData(
                retailModeLive.distinctUntilChanged(),
                currentBoxLive.distinctUntilChanged { it?.date }
            )
        )
        {
            (isRetailMode, box) ->
            if (isRetailMode == null) null
            else (isRetailMode == true) && (box?.date == null)
        }


    /**
     * Each emission that carries a box clears the saved camera (centerMapZoom, cameraTarget) and
     * markerCount, so the next centring fits the new locations. It then dispatches the request
     * with the merged filter, the box's sort and the arrival date. The retry flag only appears in
     * the log, so any emission with a box dispatches again.
     */
    val requestLocationsLive: LiveData<Unit?> =
        Transformations.map(zipNullableLiveData(retryActivitiesLocations, searchArrivalCurrentBoxLive))
        {
            (retryActivitiesLocations, data) ->
            val (filterLive, arrivalDate, currentBox) = data ?: return@map null

            // Gives Unit when a request was dispatched and null when there was no box yet.
            if (currentBox != null) {
                centerMapZoom = null
                cameraTarget = null
                markerCount = 0
                Log.d(
                    TAG,
                    "searchCriteriaUpdated -> currentBoxId(" + currentBox.id + ") filterLive(" + filterLive + ") searchBox(" + currentBox.filter + ") arrivalDate(" + arrivalDate + ") retryActivitiesLocations(" + retryActivitiesLocations + ")"
                )
                mainStore.dispatch(
                    BoxesActions.retrieveActivitiesLocations(
                        currentBox.id,
                        filterLive,
                        currentBox.sort,
                        arrivalDate
                    )
                )
                Unit
            } else null
        }


    /**
     * Requests a page of activities when the box id changes, connectivity changes or a retry is
     * signalled. The page starts at currentActivityIndex, or at 0 when nothing is selected.
     */
    val requestContent: LiveData<Unit?> =
        Transformations.map(
            zipNullableLiveData(
                connectivityStateLive.distinctUntilChanged(),
                retryActivities,
                currentBoxLive.distinctUntilChanged { it?.id }
            )
        ) { param ->
            param?.let { (hasConnectivity, retryActivities, currentBox) ->
                Log.v(TAG, "requestContentLive(hasConnectivity($hasConnectivity), retryActivities($retryActivities), currentBox($currentBox))")

                // Offline or without a box nothing is dispatched. The bare return@let still makes
                // the value Unit, and the value is null only when the combined value is null.
                if (currentBox != null && hasConnectivity == true) {
                    needsToLoadMoreActivities(currentActivityIndex ?: 0)
                }

                return@let
            }
        }


    /**
     * The box is posted first and super runs last. Because postValue is asynchronous, the index
     * step below still sees the previous box's currentDataToDisplay.
     */
    override fun updateState(newState: NorvinoState) {
        updateCurrentBox(newState)
        updateCurrentActivityIndex(newState)
        updateRetailMode(newState)
        super.updateState(newState);
    }

    /**
     * Every store update also refetches favourites for the box's product id, which is null when
     * there is no current box.
     */
    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox = state.boxes.getCurrentBox()
        Log.v(TAG, "updateState $currentBox")
        this.currentBoxLive.postValue(currentBox)

        getFavourites(currentBox?.productId)


    }

    private fun updateCurrentActivityIndex(state: NorvinoState) {
        // Only fills currentActivityIndex when the store names a current activity and no local
        // index is held, for example when coming back from a selected pin. Later store updates
        // leave a local index alone.
        if (state.boxes.currentActivityId != null && currentActivityIndex == null) {
            // -> Set current activity position by pin selected (if we are coming from select pin)
            currentDataToDisplay.value?.let { data ->
                val position =
                    data.indexOfFirst { info -> (info as? ActivityInfo)?.activityData?.id == state.boxes.currentActivityId }
                // position is a row of currentDataToDisplay, where row 0 is the summary; the index
                // kept is its activity's, -1 when no row has the stored activity id.
                updateCurrentActivityIndexLive((data.getOrNull(position) as? BaseActivityInfo)?.activityIndex ?: -1)
            }

        }
    }

    /**
     * Posted rather than set, so this may be called from any thread. It feeds showArrivalDate and
     * the enableFavourites flag on the rows.
     */
    private fun updateRetailMode(state: NorvinoState) {
        val isRetailMode = state.authentication.isRetailMode

        Log.v(TAG, "retailMode $isRetailMode")

        retailModeLive.postValue(isRetailMode)
    }


    /**
     * Set when the map reports ready. All camera calls use ?. so they do nothing before then.
     */
    var googleMap: GoogleMap? = null

    /**
     * Held weakly, so get() can return null once nothing else keeps the manager alive. Every use
     * is null-checked. It is assigned only in addMarkers.
     */
    internal var clusterManager: WeakReference<NorvinoClusterManager>? = null

    /**
     * Bounds of every marker coordinate added by the last addMarkers call. It is used to fit all
     * markers when no zoom has been saved yet.
     */
    internal var builder: LatLngBounds.Builder = LatLngBounds.Builder()
    /**
     * Saved after the first unanimated fit of all markers and restored by centerMap(). Both are
     * cleared on each location request.
     */
    internal var cameraTarget: LatLng? = null

    internal var centerMapZoom: Float? = null
    /**
     * Index into box.activities, not a row of currentDataToDisplay. It is null when nothing is
     * selected.
     */
    internal var currentActivityIndex: Int? = null
    /**
     * Number of activities with coordinates added as markers. centerMap() does nothing while it is
     * 0.
     */
    var markerCount: Int = 0

    override fun onCleared() {
        super.onCleared()
        // Clears the navigation container's data in the store when this view model is destroyed.
        mainStore.dispatch(NavigationContainerActions.SetData(null))
    }

    /**
     * With no search typed, this is simply the box's filter. Otherwise the box filter and the
     * search are combined by FilterInformation.getLatestFilterInformation.
     */
    internal fun getUpdatedFilter(box: Box): FilterInformation {
        return searchCriteriaLive.value?.let { searchFilter ->
            FilterInformation.getLatestFilterInformation(
                box.filter,
                searchFilter
            )
        } ?: box.filter
    }

    /**
     * Decides whether the activity at pos still needs fetching. A null pos resets markerCount and
     * requests from -1. For a given pos, a preloaded entry (shown as a skeleton row) means its
     * page is not loaded yet, so retrieveActivities is dispatched starting at pos. Example: pos 12
     * with activities[12] preloaded gives a dispatch with lastItemPos 12; a loaded activities[12]
     * gives no dispatch.
     */
    private fun needsToLoadMoreActivities(pos: Int?) {
        val activities = currentBoxLive.value?.activities
        var lastItemPos = -1
        var isPageLoaded = false
        if (pos == null) {
            markerCount = 0
        } else {
            lastItemPos = pos
            if (!activities?.getOrNull(pos).isPreloaded()) {
                isPageLoaded = true
            }
        }

        Log.d(TAG, "LOAD - pos:$pos lastItemPos:$lastItemPos isPageLoaded:$isPageLoaded direction:${EndlessRecyclerViewScrollListener.direction}")

        if (!isPageLoaded) {
            Log.d(TAG, "LOAD - Dispatch ${currentBoxLive.value?.id} pos:$lastItemPos")
            // The request uses the box's stored filter, sort and date, falling back to an empty
            // FilterInformation when there is no box.
            mainStore.dispatch(
                BoxesActions.retrieveActivities(
                    currentBoxLive.value?.id.toString(),
                    currentBoxLive.value?.filter ?: FilterInformation(),
                    currentBoxLive.value?.sort,
                    currentBoxLive.value?.date,
                    lastItemPos
                )
            )
        }
    }


    /**
     * Rebuilt whenever the box or the favourites change, and null while there is no box. As a
     * mapped LiveData its value, which several methods here read directly, only stays current
     * while something observes it.
     */
    private val currentDataToDisplay: LiveData<List<Info>?> =
        Transformations.map(
            zipNullableLiveData(
                currentBoxLive,
                favouritedActivities
            )
        ) {
            (box, favourites ) ->


            box?.let{safeBox->
                val activityInfos= getActivitiesInformation(safeBox.activities.orEmpty(), favourites ?: arrayOf())
                // Row 0 of the list always shows the box's filter. Every activity row follows it,
                // so a row position is shifted from its activity index.
                val summary = BoxSummaryInfo(
                    selectedFilter = safeBox.filter
                )

                listOf<Info>(summary) + activityInfos
            }
        }

    /**
     * One row per activity, by the rules of [CurrentDataMapper]: preloaded entries become skeletons,
     * activities with coordinates become activity rows, the rest are left out.
     */
    private fun getActivitiesInformation(activities: List<BaseActivity>, favourites: Array<FavoriteActivities>): List<Info> =
        activities.mapIndexedNotNull { idx, activity ->
            when {
                activity.isPreloaded() -> ActivitySkeletonInfo(idx, activity)
                // idx is the position in box.activities, so rows keep their activity index even
                // after rows are dropped. For example, [A without coordinates, B, C] gives rows
                // summary, B (index 1), C (index 2), with C at row 2. Favourite toggles are hidden
                // in retail mode or when the remote flag is off.
                activity.coords != null && activity is Activity -> ActivityInfo(
                    idx,
                    activity,
                    isFavourite = favourites.any { fav -> fav.id == activity.id },
                    enableFavourites = FirebaseRemoteConfiguration.isFavouriteFeatureEnabled && retailModeLive.value != true
                )
                else -> null
            }
        }


    /**
     * Sets the selected or default pin icon on the marker for the activity at markerIndex, looking
     * it up by the activity id stored on each map item. An index out of range falls back to an
     * empty id.
     */
    private fun changeMarker(markerIndex: Int, addSelectedBitmap: Boolean) {
        Log.d(TAG, "changeMarker markerIndex($markerIndex) selected($addSelectedBitmap)")

        val iconDrawable =
            if (addSelectedBitmap) R.drawable.ic_location_selected
            else R.drawable.ic_location_pin

        val collection = clusterManager?.get()?.markerCollection
        val clusterRenderer =
            clusterManager?.get()?.renderer as? ExperienceClusterRenderer


        // The lookup is bounded by the activity list's size, so a stale index cannot throw here.
        val particularActivityId =
            if (markerIndex > -1 &&
                markerIndex < currentBoxLive.value?.activities?.size ?: 0 &&
                currentBoxLive.value?.activities?.get(markerIndex) != null
            ) currentBoxLive.value?.activities?.get(markerIndex)?.id ?: "" else ""


        // The renderer's selected id is only set when selecting. Clearing it is done by
        // clearCurrentClusterActivity, not here.
        if (addSelectedBitmap) {
            clusterRenderer?.selectedActivityId = particularActivityId
        }

        // Only markers already in the manager's marker collection are changed. Any exception while
        // walking them is logged and otherwise ignored.
        collection?.let {
            try {

                it.markers?.forEach { marker ->

                    val mapItem = clusterRenderer?.getClusterItem(marker)

                    Log.d(
                        TAG,
                        "changeMarker activityId(${mapItem?.mActivityID}) exists(${mapItem != null && mapItem.mActivityID == particularActivityId}) " +
                                "activityId($particularActivityId) markerIndex($markerIndex)"
                    )

                    if (mapItem != null && mapItem.mActivityID == particularActivityId) {
                        marker.setIcon(Utils.getBitmapDescriptor(applicationContext, iconDrawable))
                    }
                }

            } catch (e: Exception) {
                Log.d("BOX_MAP", e.stackTrace.toString())
            }

        }

    }


    /**
     * Runs once the map is ready. It saves the map, starts following pin selections, restores a
     * pending selection, re-adds markers and then hands over to BoxMapReadyCallback.
     */
    val onMapReadyCallback: OnMapReadyCallback = OnMapReadyCallback { googleMap ->
        this.googleMap = googleMap


        // Activity selected from adapter
        zipNullableLiveData(currentDataToDisplay.distinctUntilChanged(), newPinSelectedLive)
            .observeForever { param ->
                if (param != null) {
                    // A null row becomes 0, and navigateToPosition treats row 0 as a request to
                    // show all markers.
                    val (currentDataToDisplay, position) = param

                    currentDataToDisplay?.let { _ ->
                        navigateToPosition(position ?: 0)
                    }
                }
            }

        // This restores a selection held from before the map existed, such as a store-set current
        // activity or a box with a single marker.
        checkIfNeedsToMoveToActivity(markerCount, currentActivityIndex)


        // Reuses the manager saved by an earlier addMarkers call. It does nothing if none was
        // saved or the weak reference was cleared.
        addMarkers(clusterManager?.get())

        BoxMapReadyCallback(this).onMapReady(googleMap)

    }


    /**
     * position is a row of currentDataToDisplay. Row 0, or a row outside the list, fits all
     * markers instead. An activity row with coordinates zooms to that single point, becomes
     * currentActivityIndex, may trigger a page load, and gets the selected icon unless it is
     * already the previous row. Afterwards the previous row's marker is reset. Example: previous
     * row 2, new row 3 highlights row 3 and resets row 2.
     */
    fun navigateToPosition(position: Int) {
        Log.d(TAG, "navigateToPosition($position)")

        // -> Navigate to map marker position (if currentDataToDisplay is valid, else move to All locations)
        if (isValidPosition(currentDataToDisplay.value, position) && position > 0) {

            // Bounds holding a single point. The max zoom preference set below caps how far this
            // fit zooms in.
            val coordBuilder = LatLngBounds.Builder()
            val markerPosition = (currentDataToDisplay.value?.get(position) as? BaseActivityInfo)

            val activitiesLength = currentBoxLive.value?.activities?.size ?: 0
            if (markerPosition != null && markerPosition.activityIndex < activitiesLength &&
                currentBoxLive.value?.activities?.get(
                    markerPosition.activityIndex
                )?.coords != null
            ) {

                if (currentBoxLive.value?.activities?.get(markerPosition.activityIndex) != null && currentBoxLive.value?.activities?.get(
                        markerPosition.activityIndex
                    )!!.coords != null
                ) {
                    coordBuilder.include(currentBoxLive.value?.activities!!.get(markerPosition.activityIndex).coords!!)
                    googleMap?.setMaxZoomPreference(20.0f)
                    centerMap(coordBuilder.build(), true)
                }

                // Stored as an activity index so that page loading and the highlight stay in step
                // with the row that was chosen.
                currentActivityIndex = markerPosition.activityIndex

                // Offline, no page request is made. The camera and the highlight still move.
                if (connectivityStateLive.value == true) {
                    needsToLoadMoreActivities(markerPosition.activityIndex)
                }

                Log.d(
                    TAG,
                    "navigateToPosition oldPosition($previousPosition) position($position)"
                )

                if (position != previousPosition) {
                    changeMarker(markerPosition.activityIndex, true)
                }

            }
        } else centerMap(true)

        val oldPosition = previousPosition
        // Updated even when position was row 0 or invalid, so the next call still resets whichever
        // marker was last highlighted.
        previousPosition = position // <- Save previous position (to reset previous BoxMarker to default icon)

        // A previous value of -1 fails this check, so the first navigation resets nothing.
        if (isValidPosition(currentDataToDisplay.value, oldPosition)) {
            if (position != oldPosition) {
                val oldMarkerPosition: BaseActivityInfo? =
                    currentDataToDisplay.value?.get(oldPosition) as? BaseActivityInfo
                oldMarkerPosition?.let {
                    changeMarker(it.activityIndex, false)
                    googleMap?.setMaxZoomPreference(20.0f)
                }
            }
        }
    }

    /**
     * Method that return true if [position] is a valid index for [list]
     */
    private fun <T> isValidPosition(list: List<T>?, position: Int): Boolean =
        position >= 0 && position < (list?.count() ?: 0)


    /**
     * Stores the manager weakly. It then rebuilds the bounds and marker count from the activities
     * that have coordinates, adds all their items in one call, clusters them and fits the camera
     * without animation. The argument is returned unchanged.
     */
    fun addMarkers(cluster: NorvinoClusterManager?): NorvinoClusterManager? {
        Log.d(TAG, "addMarkersCluster")
        cluster?.let { clusterManager ->

            this.clusterManager = WeakReference(clusterManager)

            builder = LatLngBounds.Builder()
            markerCount = 0
            val listOfExpMapItems: MutableList<ExperienceMapItem> = ArrayList()

            // Activities without coordinates are skipped, so markerCount can be smaller than the
            // activity count.
            currentBoxLive.value?.activities?.forEachIndexed { index, boxItem ->

                Log.d(
                    TAG,
                    "addMarkers: id(${boxItem.id}) index($index) latitude(${boxItem.coordinates?.latitude}) longitude(${boxItem.coordinates?.longitude})"
                )

                boxItem.coords?.let { safeCoords ->
                    markerCount++
                    listOfExpMapItems.add(
                        ExperienceMapItem(
                            safeCoords,
                            boxItem.id
                        )
                    )
                    builder.include(safeCoords) // Save coordinate point to coordinate bounds (calculate center of map)
                }
            }

            // -> Order addItems
            clusterManager.addItems(listOfExpMapItems)

            // Clustering runs after the whole batch is added instead of once per item.
            this.clusterManager?.get()?.cluster()

            // Without animation, so the first fit saves centerMapZoom and cameraTarget for later
            // restores.
            centerMap(false)
        }

        return cluster
    }

    private fun centerMap(animate: Boolean = false) {
        Log.d(TAG, "centerMapAnimate($animate) centerMapZoom($centerMapZoom)")

        // This also stops builder.build() below from running on an empty builder, which
        // LatLngBounds.Builder rejects.
        if (markerCount == 0) return


        // Once a zoom is saved, the manager is asked to cluster for that zoom. The callback then
        // restores the saved target and zoom, animated or not. Example: the first fit saves zoom
        // 11, and a later centerMap(true) animates back to zoom 11 at the saved target.
        if (centerMapZoom != null) {
            clusterManager?.get()?.let { manager ->
                (manager.renderer as ExperienceClusterRenderer).let {
                    manager.cluster(
                        centerMapZoom!!, Runnable {
                            // -> Restore the camera saved on the first centering
                            val target = cameraTarget
                            val zoom = centerMapZoom
                            if (target != null && zoom != null) {
                                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(target, zoom)
                                if (animate) googleMap?.animateCamera(cameraUpdate)
                                else googleMap?.moveCamera(cameraUpdate)
                            }
                        })
                }
            }


        } else {
            // First fit since the last location request: the camera fits every marker's bounds.
            centerMap(builder.build(), animate) { _ ->
                if (!animate) {
                    // -> Save zoon on first time (until box select is called again)
                    centerMapZoom = googleMap?.cameraPosition?.zoom
                    // Saved only on an unanimated fit, so later animated returns to the overview
                    // restore this exact view.
                    cameraTarget = googleMap?.cameraPosition?.target
                }
            }
        }


    }

    /**
     * Fits bounds with 150 px padding once isMapReadyLive is true. The camera call is posted to
     * the current thread's looper so it runs after the current work. Animation takes 800 ms.
     * completion gets true on finish and false on cancel. While the map is not ready, nothing
     * moves and completion is never called, so no zoom is saved.
     */
    internal fun centerMap(bounds: LatLngBounds, animate: Boolean = false, completion: (Boolean) -> Unit = {}) {
        Log.d(
            TAG,
            "centerMapBounds($bounds) animate($animate) completion($completion) isMapReady(${isMapReadyLive.value})"
        )
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 150) // 150px padding
        if (isMapReadyLive.value == true) {
            Handler().post {
                if (animate)
                    googleMap?.animateCamera(cameraUpdate, 800, object : GoogleMap.CancelableCallback {
                        override fun onFinish() {
                            completion(true)
                        }

                        override fun onCancel() {
                            completion(false)
                        }
                    })
                else {
                    googleMap?.moveCamera(cameraUpdate)
                    completion(true)
                }
            }
        }

    }


    /**
     * With a single marker, row 1 is its row, since row 0 is the summary. Otherwise the row of
     * the activity at currentActivityIndex is selected.
     */
    internal fun checkIfNeedsToMoveToActivity(markerCount: Int, currentActivityIndex: Int?) {
        Log.d(
            TAG,
            "checkIfNeedsToMoveToActivity markerCount($markerCount) currentActivityIndex($currentActivityIndex)"
        )

        // -> If box has only 1 marker, move to it
        if (markerCount == 1) {
            // Row 1 is the only activity row after the summary.
            newPinSelectedLive.value = 1
        } else if (currentActivityIndex != null && currentActivityIndex >= 0) {
            // -> Move to other than first activity (move to coordinates [lat,long])
            newPinSelectedLive.value = currentDataToDisplay.value?.indexOfFirst { (it as? BaseActivityInfo)?.activityIndex == currentActivityIndex }
        }
    }


    /**
     * Drops the highlight, the store's selection and the local index before storing the filter, so
     * the new results start with nothing selected. The filter then reaches
     * searchArrivalCurrentBoxLive, which leads to a new location request.
     */
    fun updateSearchCriteria(filter: FilterInformation?) {
        Log.v(TAG, "updateSearchCriteria $filter")

        clearCurrentClusterActivity() // -> Clear highlight selected marker activity

        clearCurrentActivity() // -> Clear selected data from state
        updateCurrentActivityIndexLive(null)

        searchCriteriaLive.value = filter
    }


    /**
     * Wires the map's clicks. A cluster tap animates to the bounds of its items. A marker tap
     * loads the page around its activity and selects its row. Both return true, which marks the
     * tap as handled.
     */
    fun prepareListeners(mapClusterManager: NorvinoClusterManager?) {

        Log.d(TAG, "prepareListeners mapClusterManager($mapClusterManager)")

        mapClusterManager?.apply {

            setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<ExperienceMapItem> {
                override fun onClusterClick(cluster: Cluster<ExperienceMapItem>?): Boolean {
                    Log.d(TAG, "setOnClusterClickListener")
                    if ((cluster?.size ?: 0) > 0) {
                        val clusterBoundsBuilder = LatLngBounds.Builder()
                        cluster?.items?.forEach { item ->
                            clusterBoundsBuilder.include(item.position)
                        }
                        centerMap(clusterBoundsBuilder.build(), true)
                    }
                    return true
                }
            })

            // On marker clicked
            setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<ExperienceMapItem> {
                override fun onClusterItemClick(mapItem: ExperienceMapItem): Boolean {
                    Log.d(TAG, "setOnClusterItemClickListener mapItem(${mapItem.mActivityID})")

                    val infoClickAction = currentDataToDisplay.value?.indexOfFirst { info ->
                        info is BaseActivityInfo && info.activityData.id == mapItem.mActivityID
                    }
                    // infoClickAction is a display-list position, -1 when no row matches, or null
                    // before the list exists; the load check takes the activity index of its row.
                    needsToLoadMoreActivities(infoClickAction?.let { (currentDataToDisplay.value?.getOrNull(it) as? BaseActivityInfo)?.activityIndex ?: -1 })
                    // Setting the row sends it to the observer added in onMapReadyCallback, which
                    // moves the camera and swaps the marker icons.
                    newPinSelectedLive.value = infoClickAction


                    return true

                }

            })
        }
    }


    /**
     * Sends list clicks to navigation or to favourite toggling, and ignores other ClickAction
     * types. The subscription ends when disposables is cleared.
     */
    fun setAdapterSubject(subject: PublishSubject<ClickAction>) {

        subject.subscribe {

            when (it) {
                is ActivityMapClickAction -> {
                    onRecyclerItemClickedEvent(it)
                }

                is IFavouritesManager.ActivityFavouriteClickAction -> {
                    onFavouriteItemClicked(it)
                }
            }


        }.addTo(disposables)
    }

    /**
     * Stores the tapped position and activity id, then logs the tap and opens the details screen.
     */
    private fun onRecyclerItemClickedEvent(selectedActivity: ActivityMapClickAction) {
        Log.d(TAG, "onRecyclerItemClickedEvent activityPosition(${selectedActivity.position}) activityPosition(${selectedActivity.activityId})")

                updateCurrentActivityIndexLive(selectedActivity.position)
                updateCurrentActivityId(selectedActivity.activityId)
                handleActivityClicked(selectedActivity.activityId)

    }

    fun callRetryRequest() {
        Log.v(TAG, "callRetryRequest")
        // Posted, so it can be called off the main thread. Both retry maps then re-read the
        // store's current error.
        retryRequestLive.postValue(Unit)
    }

    fun backPressed() {
        Log.v(TAG, "backPressed")
        backPressedLive.value = Unit
    }

    /**
     * Despite the name, this only sets the plain field. Nothing is emitted.
     */
    private fun updateCurrentActivityIndexLive(index: Int?) {
        currentActivityIndex = index
    }

    /**
     * Uses the given id, or otherwise the id of the activity at currentActivityIndex
     * (getOrNull(-1) covers a missing index). If neither exists, the store's selection is cleared
     * instead.
     */
    fun updateCurrentActivityId(activityId: String? = null) {
        val currentActivityId = activityId
            ?: currentBoxLive.value?.activities?.getOrNull(currentActivityIndex ?: -1)?.id

        if (currentActivityId !=null) {
            mainStore.dispatch(BoxesActions.SetCurrentActivityId(currentActivityId))
        } else {
            clearCurrentActivity()
        }
    }


    /**
     * Clears the selection the same way updateSearchCriteria does, then emits the date. A null
     * date clears the date filter in the next location request.
     */
    fun updateDateFilter(date: LocalDate?) {
        Log.v(TAG, "updateDateFilter $date")

        clearCurrentClusterActivity() // -> Clear highlight selected marker activity

        clearCurrentActivity() // -> Clear selected data from state
        updateCurrentActivityIndexLive(null)

        arrivalDateLive.value = date
    }

    fun startSearch() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToSearchScreen(boxId = boxId))
    }

    /**
     * Does nothing without a current box. The details screen gets the box id, product id, activity
     * id and the box's date.
     */
    private fun handleActivityClicked(activityId: String) {

        currentBoxLive.value?.let { safeBox ->


            TrackingManager.logBoxMapExperienceTapAction(
                safeBox.productId,
                activityId
            )

            navigationBehaviour.goToScreen(
                ScreenEvent.GoToActivityDetailsScreen(
                    FullActivityId(
                        safeBox.id,
                        safeBox.productId,
                        activityId
                    ), safeBox.date)
            )
        }
    }

    fun bindClicks(
        boxMapFabListClicks:
        Observable<Unit>,
        boxMapFabCenterClicks: Observable<Unit>,
        boxMapSearchClicks: Observable<Unit>,
        cancelSearchClicks: Observable<Unit>,
        boxMapDateFilterClicks: Observable<Unit>
    ) {
        // remove() on the composite also disposes the old subscription, so rebinding does not
        // leave two listeners firing.
        clickDisposable?.let { disposables.remove(it) }

        // Each stream is mapped to its code before merging, so one throttled subscriber can handle
        // all five buttons.
        clickDisposable = Observable.merge(
            listOf(
                boxMapFabListClicks.map { FAB_LIST_CLICK },
                boxMapDateFilterClicks.map { DATE_FILTER_CLICK },
                boxMapSearchClicks.map { SEARCH_CLICK },
                cancelSearchClicks.map { CANCEL_SEARCH_CLICK },
                boxMapFabCenterClicks.map { FAB_CENTER_CLICK }
            )
        )
            .throttle()
            .subscribe({

                when (it) {
                    // Each code fires its single-shot event. The empty error handler below ends
                    // the stream quietly instead of raising an unhandled Rx error.
                    FAB_LIST_CLICK -> (fabListLive as SingleLiveEvent).call()
                    FAB_CENTER_CLICK -> (fabCenterLive as SingleLiveEvent).call()
                    SEARCH_CLICK -> (openSearchLive as SingleLiveEvent).call()
                    CANCEL_SEARCH_CLICK -> (cancelSearchLive as SingleLiveEvent).call()
                    DATE_FILTER_CLICK -> (openDatePickerLive as SingleLiveEvent).call()
                }
            },
                { _ ->

                })
            .addTo(disposables)
    }

    fun goToBoxOptions() {
        val state = currentState
        // Clears the selection using the current state when one is held, and otherwise without it,
        // before opening box options.
        if (state != null) {
            clearCurrentActivity(state)
        } else {
            clearCurrentActivity()
        }
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxOptionsScreen(boxId))
    }

    /**
     * getCurrentBox returns the same LiveData as this getter.
     */
    fun getCurrentBoxLive(): LiveData<Box?> = currentBoxLive
    fun getMapMovedLive(): LiveData<Boolean> = mapMovedLive

    fun getCurrentDataToDisplay(): LiveData<List<Info>?> = currentDataToDisplay

    fun getCurrentBox(): LiveData<Box?> = currentBoxLive

    /**
     * Returned mutable, so the view can select a row or report map readiness directly.
     * isMapReadyLive must be set true before any centring happens.
     */
    fun getNewPinSelected(): MutableLiveData<Int?> = newPinSelectedLive

    fun getIsMapReady(): MutableLiveData<Boolean> = isMapReadyLive

    fun getBackPressed(): LiveData<Unit?> = backPressedLive

    fun getFabList(): LiveData< Unit?  > = fabListLive

    fun getFabCenterLive(): LiveData< Unit?  > = fabCenterLive

    fun getOpenSearch(): LiveData<Unit?> = openSearchLive

    fun getCancelSearch(): LiveData<Unit?> = cancelSearchLive

    fun getShowArrivalDate(): LiveData<Boolean?> = showArrivalDate

    fun getArrivalDate(): LiveData<LocalDate?> = arrivalDateLive

    fun getOpenDatePicker(): LiveData<Unit?> = openDatePickerLive



    /**
     * Only clears the renderer's selected id. Marker icons are reset by changeMarker.
     */
    private fun clearCurrentClusterActivity() {
        val clusterRenderer =
            clusterManager?.get()?.renderer as? ExperienceClusterRenderer
        clusterRenderer?.selectedActivityId = null
    }

    fun onFavouriteToolbarClicked() {
        val safeBoxId = currentBoxLive.value?.id
        val safeProductId = currentBoxLive.value?.productId

        Log.d(TAG, "Clicked toolbar favourites: $safeBoxId $safeProductId")

        // Logs the view and opens favourites with the box and product ids passed through
        // multipleLet.
        multipleLet(safeBoxId, safeProductId) { boxId, productId ->

            TrackingManager.logFavouritesActivityViewed(boxId, BoxMapActivity::class.java.simpleName)

            navigationBehaviour.goToScreen(ScreenEvent.GoToFavourites(productId, boxId))

        }
    }

    private fun onFavouriteItemClicked(action: IFavouritesManager.ActivityFavouriteClickAction) {



        // Sampled before the request and treated as online when unknown. The error type chosen
        // below uses this value, not the connectivity at the time of failure.
        val hasNetwork = connectivityBehaviour.connectivityState.value ?: true

        // Clears any earlier error before the new attempt. updateFavouriteState skips the emit if
        // the error is already null.
        updateFavouriteState(
            currentFavouriteState.copy(
                error = null
            )
        )


        // action.isFavourite is the state before the tap: true means remove and false means add.
        // doOnComplete reloads favourites before the success handler runs.
        val disp = favouritesManager.updateFavourite(
            currentBoxLive.value?.productId,
            action.activityId,
            action.isFavourite
        )
            .doOnComplete {
                // force reload
                getFavourites(getCurrentBox().value?.productId)
            }
            .subscribe({
                Log.d(TAG, "Updated the favourite with success.")
                updateFavouriteState(
                    currentFavouriteState.copy(
                        error = null
                    )
                )

                // A tap on an item that was already a favourite is logged as a removal.
                if (action.isFavourite) {
                    TrackingManager.logFavouriteRemoved(getCurrentBox().value?.id, action.activityId, BoxMapActivity::class.java.simpleName)
                } else {
                    TrackingManager.logFavouriteAdded(getCurrentBox().value?.id, action.activityId, BoxMapActivity::class.java.simpleName)
                }
            },
                {
                    Log.d(TAG, "Error updating favourite.", it)
                    // Example: an online failure to remove gives RemoveError(rvPosition, true).
                    // Offline, any failure gives NetworkError, which carries the row position so
                    // the view can revert that row.
                    updateFavouriteState(
                        currentFavouriteState.copy(
                            error = if (hasNetwork)
                                if (action.isFavourite)
                                    IFavouritesManager.FavouriteError.RemoveError(
                                        action.rvPosition,
                                        action.isFavourite
                                    )
                                else
                                    IFavouritesManager.FavouriteError.AddError(
                                        action.rvPosition,
                                        action.isFavourite
                                    )
                            else IFavouritesManager.FavouriteError.NetworkError(
                                action.rvPosition,
                                action.isFavourite
                            )
                        )
                    )
                })


        disp.addTo(disposables)
    }


    /**
     * On success the array replaces favouritedActivities and the error is cleared. On failure the
     * list becomes empty and FetchError is reported. Both cases rebuild the display rows.
     */
    private fun getFavourites(productId: String?) {
        val disp = favouritesManager.getFavourites(productId).subscribe(
            {
                Log.d(TAG, "Retrieved ${it.data.count()} favourites.")
                favouritedActivities.value = it.data
                updateFavouriteState(
                    currentFavouriteState.copy(
                        error = null
                    )
                )
            }, {
                Log.e(TAG, "Could not retrieve favourite activities!", it)
                favouritedActivities.value = arrayOf()
                updateFavouriteState(
                    currentFavouriteState.copy(
                        error = IFavouritesManager.FavouriteError.FetchError
                    )
                )
            })

        disp.addTo(disposables)
    }

    private fun updateFavouriteState(newState: IFavouritesManager.FavouritesState) {
        // Equal states are dropped, so repeated calls that clear the error do not notify observers
        // again.
        if (newState == currentFavouriteState) return
        currentFavouriteState = newState
        favouritesState.value = currentFavouriteState
    }

    fun onResume() {
        // Refetches favourites on resume, so changes made on other screens show up on this
        // screen's rows.
        getFavourites(getCurrentBox().value?.productId)
    }

}
