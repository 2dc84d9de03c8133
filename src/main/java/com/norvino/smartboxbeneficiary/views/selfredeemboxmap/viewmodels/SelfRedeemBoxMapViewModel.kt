/*
 * Backs a map screen that shows the current box's self-redeem activities as clustered pins, a list
 * of those activities and the user's location. Store updates arrive through updateState and are
 * posted into currentBoxLive. requestLive pairs that box with the active filter, and
 * requestContentLive turns each pair into a dispatched location request once a user location is
 * known. The view hands over the GoogleMap through onMapReadyCallback, then calls addMarkers and
 * prepareListeners with its cluster manager; until then, camera calls here do nothing. Several
 * outputs are LiveData transformations, so their side effects run only while the view observes
 * them. List positions are offset by one because currentDataToDisplay puts a header item at index
 * 0.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemboxmap.viewmodels

import android.app.Application
import android.location.Location
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.getActivity
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.extensions.isCurrentBoxUpdated
import com.norvino.smartboxbeneficiary.extensions.logSelfRedeemPartnerSelectionMapAction
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.NavigationContainerActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.map.ExperienceClusterRenderer
import com.norvino.smartboxbeneficiary.system.map.ExperienceMapItem
import com.norvino.smartboxbeneficiary.system.map.NorvinoClusterManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityNoResultInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityStartInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityMapClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

/**
 * currentBoxId is used only for navigation targets and the isCurrentBoxUpdated call; the box
 * itself always comes from the store state.
 */
class SelfRedeemBoxMapViewModel(application: Application, val currentBoxId: String) :
    BaseNorvinoBehaviourViewModel(application) {

    /**
     * Current (box, filter) pair that a location request is built from; its three sources below
     * rewrite it, and requestContentLive reacts to each new value.
     */
    private val requestLive = MediatorLiveData<Pair<Box?, FilterInformation?>>()
    /**
     * Public and mutable, but inside this class it is only written through postValue in
     * updateCurrentBox.
     */
    val currentBoxLive = MutableLiveData<Box>()
    private val searchCriteriaLive = MutableLiveData<FilterInformation>()
    private val clickedActivityIdLive = MutableLiveData<String>()
    /**
     * Index of the activity picked from the list or by navigateToPosition, or null after a filter
     * change; checkIfNeedsToMoveToActivity re-emits it once the first camera fit finishes.
     */
    private val currentActivityIndexLive = MutableLiveData<Int?>()
    private val retryRequestLive = MutableLiveData<Unit>()
    private val isMapReadyLive = MutableLiveData<Boolean>()
    private val currentUserLocationLive = MutableLiveData<Location>()
    /**
     * Position in the displayed list to select; the first activity is 1 because index 0 holds the
     * header item.
     */
    private val newPinSelectedLive = MutableLiveData<Int>()
    private val isMapClickableLive = MutableLiveData<Boolean>()
    private val selfRedeemCardDismissed = MutableLiveData<Boolean>()
    private val numberOfActivities = MutableLiveData<Int>()
    /**
     * One-shot click events, each fed by one of the streams merged in bindClicks.
     */
    private val openSearchLive = SingleLiveEvent<Unit>()
    private val cancelSearchLive = SingleLiveEvent<Unit>()
    private val backPressedLive = SingleLiveEvent<Unit>()
    private val fabLocationLive = SingleLiveEvent<Unit>()
    private val expandedListLive = SingleLiveEvent<Unit>()
    private val messageCloseLive = SingleLiveEvent<Unit>()

    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    /**
     * Held weakly so this view model does not keep the view's cluster manager alive; every use
     * goes through get() and tolerates null.
     */
    internal var clusterManager: WeakReference<NorvinoClusterManager>? = null
    /**
     * Last known camera zoom, updated on each camera idle and used by the centerMap overloads;
     * while it is null they only log.
     */
    internal var zoomLevel: Float? = null
    var googleMap: GoogleMap? = null
    /**
     * List position last selected, read by navigateToPosition to reset the old pin; -1 means none,
     * and nothing in this class writes it.
     */
    var previousPosition = -1
    /**
     * Number of activities with coordinates counted by the latest addMarkers call.
     */
    var markerCount = 0
    /**
     * Zoom reached after the first fit-all animation finished; once set, addMarkers skips the fit
     * calculation and centres on the user at this zoom instead.
     */
    private var fullZoomLevel: Float? = null
    /**
     * Accumulates pin positions; it is replaced in addMarkers so bounds from earlier pins do not
     * carry over.
     */
    private var builder = LatLngBounds.Builder()

    init {
        addBehaviour(connectivityBehaviour)
        // The Unit seeded into retryRequestLive makes the retry source fire once when requestLive
        // first gains an observer.
        isMapReadyLive.value = false
        retryRequestLive.value = Unit

        // Seeded with no box, so a retry before the store delivers a box re-emits a pair that
        // requestContentLive ignores.
        requestLive.value = null to FilterInformation(timestamp = 0L)
        // The starting location is whatever the navigation container carries, if it is a Location;
        // any other value leaves it null, and onCleared clears that data.
        mainStore.state.navigationContainer.data.let {
            currentUserLocationLive.value = it as? Location
        }
        // Only a change of box id starts a new request, so store updates that keep the same box do
        // not refetch.
        requestLive.addSource(
            currentBoxLive.distinctUntilChanged { it?.id }
        ) {
            if (it != null) {
                requestLive.value = it to getUpdatedFilter(it)
            }
        }
        // A new filter re-requests for the current box; it is ignored while no box has arrived.
        requestLive.addSource(
            searchCriteriaLive.distinctUntilChanged()
        ) {
            currentBoxLive.value?.run {
                val filter = getUpdatedFilter(this)
                requestLive.value = this to filter
            }
        }
        // Retry logic
        requestLive.addSource(
            retryRequestLive
        ) {
            // Writing the same pair again still notifies observers, which makes requestContentLive
            // dispatch the request again.
            requestLive.value = requestLive.value
        }
        mainStore.state.isCurrentBoxUpdated(currentBoxId)
    }

    val currentBox = currentBoxLive as LiveData<Box>
    val isMapReady = isMapReadyLive as LiveData<Boolean>
    val newPinSelected = newPinSelectedLive as LiveData<Int>
    val isMapClickable = isMapClickableLive as LiveData<Boolean>
    val currentUserLocation = currentUserLocationLive as LiveData<Location>
    val filter = searchCriteriaLive as LiveData<FilterInformation>
    val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState.distinctUntilChanged()
    /**
     * Builds the list shown with the map: one ActivityInfo per activity that is an Activity and
     * not preloaded, keeping its index in box.activities, plus a header at 0. Activities
     * [preloaded A, B, C] give [ActivityStartInfo, Info(1,B), Info(2,C)] and a count of 2; with
     * none left it gives [ActivityNoResultInfo] and a count of 0.
     */
    private val currentDataToDisplay =
        Transformations.map(currentBoxLive) { b ->
            val templateInfoArray = mutableListOf<Info>()
            b?.activities?.run {
                templateInfoArray.addAll(
                    this.mapIndexedNotNull { index, activity ->
                        if (activity is Activity && !activity.isPreloaded()) {
                            ActivityInfo(
                                index,
                                activity,
                            )
                        } else {
                            null as ActivityInfo?
                        }
                    }
                )

                Log.v(
                    TAG,
                    "Update activities(" + this.size + ") updated to (" + templateInfoArray.size + ")"
                )
            }
            // The count excludes the header, so showResultsCard reports only real activities.
            updateNumberOfActivities(templateInfoArray.size)
            templateInfoArray.add(
                0,
                when (templateInfoArray.isEmpty()) {
                    true -> ActivityNoResultInfo()
                    false -> ActivityStartInfo()
                }
            )

            return@map templateInfoArray
        }

    /**
     * Emits the list together with the box when either changes; the box side is compared by
     * activities and filter only, and a missing list yields null.
     */
    val handleInfo: LiveData<Pair<List<Info>, Box?>?> =
        Transformations.map(
            zipNullableLiveData(
                currentDataToDisplay.distinctUntilChanged(),
                currentBoxLive.distinctUntilChanged { b ->
                    b?.activities to b?.filter
                }
            )
        ) {
            it?.let { (activities, box) ->
                if (activities == null) {
                    null
                } else {
                    activities to box
                }
            }
        }

    /**
     * Side effect inside a map: the request is dispatched only while requestContent is observed,
     * only for a non-null box and only once a user location is known. The filter is asserted
     * non-null and copied with the user's coordinates, and the pair itself passes through
     * unchanged.
     */
    private val requestContentLive = Transformations.map(requestLive) {
        if (it?.first != null) {
            this.currentUserLocationLive.value?.let { currentLocation ->
                Log.v(
                    TAG,
                    "Update retrieveActivities(" + it.first!!.id + ", " + it.second + ", " + currentLocation + ")"
                )
                mainStore.dispatch(
                    BoxesActions.retrieveSelfRedeemActivitiesLocations(
                        it.first!!.id,
                        it.second!!.copy(coordinates = currentLocation)
                    )
                )
            }
        }

        it
    }
    /**
     * Gives the activity count for the results card only while no search filter was ever set and
     * the card was not dismissed, otherwise -1. With 4 activities and no filter it gives 4; after
     * updateFilter or dismissSelfRedeemCard it gives -1.
     */
    val showResultsCard: LiveData<Int?> = Transformations.map(
        zipNullableLiveData(searchCriteriaLive, numberOfActivities, selfRedeemCardDismissed)
    ) { (filterInformation, numberOfActivities, selfRedeemCardDismissed) ->
        Log.v(TAG, "showResultsCard $filterInformation $selfRedeemCardDismissed $numberOfActivities")
        if (filterInformation == null && selfRedeemCardDismissed != true) {
            numberOfActivities
        } else {
            -1
        }
    }
    /**
     * This is a getter rather than an initialiser because activityIndexLive is declared further
     * down and would still be null at this point of construction.
     */
    val activityClicked: LiveData<String>
        get() = activityIndexLive
    /**
     * Observing this is what triggers the dispatch in requestContentLive.
     */
    val requestContent: LiveData<Pair<Box?, FilterInformation?>>
        get() = requestContentLive

    val backPressed: LiveData<Unit> = backPressedLive
    val fabLocation: LiveData<Unit> = fabLocationLive
    val expandedList: LiveData<Unit> = expandedListLive
    val messageClose: LiveData<Unit> = messageCloseLive
    val openSearch: LiveData<Unit> = openSearchLive
    val cancelSearch: LiveData<Unit> = cancelSearchLive

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    /**
     * Each new store state is pushed into currentBoxLive before the base class handles it.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        updateCurrentBox(newState)

        super.updateState(newState)
    }

    /**
     * Starts from the box's own filter. When a search filter exists, getLatestFilterInformation
     * chooses between the two, and a null result falls back to the box filter. The result is null
     * when the box has no filter and no search was set.
     */
    private fun getUpdatedFilter(currentBoxLivevalue: Box): FilterInformation? {
        var newFilterInformation: FilterInformation? =
            currentBoxLivevalue.filter
        searchCriteriaLive.value?.let { filterInformation ->
            val latestInformation =
                FilterInformation.getLatestFilterInformation(
                    currentBoxLivevalue.filter,
                    filterInformation
                )

            newFilterInformation = latestInformation ?: currentBoxLivevalue.filter
        }
        return newFilterInformation
    }

    private fun updateCurrentBox(newState: NorvinoState) {
        val newCurrentBox = newState.boxes.getCurrentBox()
        Log.v(TAG, "updateState $newCurrentBox")
        // postValue allows calls off the main thread; the value lands later on the main thread,
        // and several posts before then keep only the last box.
        currentBoxLive.postValue(newCurrentBox)
    }

    /**
     * Runs only while activityClicked is observed: for each clicked id it logs the partner
     * selection, stores the id as the current activity, opens the pager and then emits the id.
     */
    private val activityIndexLive = Transformations.map(clickedActivityIdLive) { activityId ->
        Log.i(TAG, "getActivityClicked activityId($activityId)")

        val activity = currentState?.getActivity(activityId)
        TrackingManager.logSelfRedeemPartnerSelectionMapAction(
            currentBoxLive.value?.productId,
            activity?.partner?.id
        )

        mainStore.dispatch(BoxesActions.SetCurrentActivityId(activityId))

        goToSelfRedeemPager()
        activityId
    }

    override fun onCleared() {
        super.onCleared()

        // Clears the navigation data that the init block read as the starting location.
        mainStore.dispatch(NavigationContainerActions.SetData(null))
    }

    private fun updateCurrentActivityIndexLive(index: Int?) {
        this@SelfRedeemBoxMapViewModel.currentActivityIndexLive.value = index
    }

    /**
     * Does nothing without a box; the activity id comes from the store's current activity and
     * falls back to an empty string.
     */
    private fun goToSelfRedeemPager() {
        currentBoxLive.value?.run {
            navigationBehaviour
                .goToScreen(
                    ScreenEvent.GoToSelfRedeemPagerActivityScreen(
                        FullActivityId(
                            this.id,
                            this.productId,
                            currentState?.currentActivity?.id ?: ""
                        )
                    )
                )
        }
    }

    /**
     * Takes a position in the displayed list, where 0 is the header and centres on the user.
     * Position 3 reads list item 3; if its activity has coordinates, this records index 2, centres
     * on the coordinates, stores the activity id and highlights the pin of box activity 2. The
     * position must lie inside the list, since get is unchecked.
     */
    fun navigateToPosition(position: Int) {
        when (position > 0) {
            true -> {
                val activityPosition = position - 1
                val activityInfo = currentDataToDisplay.value?.get(position) as? ActivityInfo
                activityInfo?.let { info ->
                    info.activityData?.also { activityData ->
                        activityData.coords?.run {
                            updateCurrentActivityIndexLive(activityPosition)
                            centerMap(this)
                            mainStore.dispatch(BoxesActions.SetCurrentActivityId(activityData.id))
                            changeMarker(activityPosition, true)
                        }
                    }
                }
            }
            false -> {
                centerMap()
            }
        }
        // Equivalent to position != previousPosition; the old pin goes back to the plain icon.
        // With the initial -1, changeMarker receives -2, which is out of range and falls back to
        // an empty activity id.
        if (position - 1 != previousPosition - 1) {
            changeMarker(previousPosition - 1, false)
        }
    }

    /**
     * Rebuilds the pins for the current box on the given manager and returns that manager; a null
     * manager returns null and nothing is done. The map stays unclickable while the camera moves.
     * Pins are added only when a user location is known and at least one activity has coordinates.
     */
    fun addMarkers(
        clusterManager: NorvinoClusterManager?
    ): NorvinoClusterManager? {
        Log.d(TAG, "addMarkersCluster")
        clusterManager?.also { clstrmgr ->
            isMapClickableLive.value = false
            this.clusterManager = WeakReference(clstrmgr)
            builder = LatLngBounds.Builder()
            markerCount = 0
            val markerList = ArrayList<ExperienceMapItem>()

            // Activities without coordinates get no pin and are not counted.
            currentBoxLive.value?.activities?.forEach {
                it.coords?.run {
                    markerCount++
                    markerList.add(ExperienceMapItem(this, it.id))
                    builder.include(this)
                }
            }

            currentUserLocationLive.value?.also { currentLocation ->

                if (markerCount > 0) {
                    val userLatLng = LatLng(
                        currentLocation.latitude,
                        currentLocation.longitude
                    )

                    // After a full fit has been saved, later calls just centre on the user at that
                    // zoom.
                    fullZoomLevel?.also {
                        LatLngBounds.Builder().apply {
                            include(userLatLng)
                        }
                        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .target(userLatLng)
                                .zoom(it)
                                .build()
                        )
                        googleMap?.apply { animateCamera(cameraUpdate) }
                        isMapClickableLive.value = true
                        // markerCount is passed, not an index: exactly one pin means selecting
                        // list position 1.
                        checkIfNeedsToMoveToActivity(markerCount)
                    } ?: run {
                        // First call: find the bounds corner farthest from the user, then frame
                        // that corner and its mirror through the user, so the user is centred and
                        // every pin fits. Only a strictly greater distance replaces the best
                        // corner, so ties keep the earlier one.
                        val bounds = builder.build()
                        var pairOfDistanceBounds = 0f to LatLng(0.0, 0.0)

                        pairOfDistanceBounds = calculateFurthestDistance(
                            userLatLng,
                            bounds.northeast,
                            pairOfDistanceBounds
                        )

                        pairOfDistanceBounds = calculateFurthestDistance(
                            userLatLng,
                            bounds.southwest,
                            pairOfDistanceBounds
                        )

                        pairOfDistanceBounds = calculateFurthestDistance(
                            userLatLng,
                            LatLng(bounds.northeast.latitude, bounds.southwest.longitude),
                            pairOfDistanceBounds
                        )

                        pairOfDistanceBounds = calculateFurthestDistance(
                            userLatLng,
                            LatLng(bounds.southwest.latitude, bounds.northeast.longitude),
                            pairOfDistanceBounds
                        )

                        Log.v(
                            TAG,
                            "distance is " +
                                "pairOfDistanceBounds ${pairOfDistanceBounds.first} " +
                                "results ${pairOfDistanceBounds.second} " +
                                "distance 0.0"
                        )

                        // With the user at (10, 20) and the farthest corner at (12, 23), the
                        // mirror is (8, 17), so the bounds span 8 to 12 by 17 to 23 around the
                        // user.
                        val pairBounds = LatLngBounds.Builder().apply {
                            include(pairOfDistanceBounds.second)
                            include(calculateOpposedPoint(pairOfDistanceBounds.second, userLatLng))
                        }

                        // Padding is 50 dp converted to pixels.
                        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(pairBounds.build(), Utils.dpToPixel(50))

                        val callBackAnim = object : GoogleMap.CancelableCallback {
                            override fun onFinish() {
                                Log.v(
                                    TAG,
                                    "CameraUpdate finished ${googleMap?.cameraPosition?.zoom}"
                                )
                                // Only a finished animation saves fullZoomLevel and starts
                                // location tracking; a cancelled one leaves it null, so the next
                                // addMarkers call fits again.
                                saveFullZoomLevel()
                                checkIfNeedsToMoveToActivity(markerCount)
                                setupLocationChangeListener()
                                isMapClickableLive.value = true
                            }

                            override fun onCancel() {
                                Log.v(
                                    TAG,
                                    "CameraUpdate cancelled ${googleMap?.cameraPosition?.zoom}"
                                )
                                isMapClickableLive.value = true
                            }
                        }

                        googleMap?.animateCamera(cameraUpdate, callBackAnim)
                    }

                    // Items are added while the camera animates, and cluster() redraws them on the
                    // manager just stored.
                    if (markerCount > 0) {
                        clstrmgr.addItems(markerList)
                        this@SelfRedeemBoxMapViewModel.clusterManager?.get()?.cluster()
                    }
                }
            } ?: run {
                isMapClickableLive.value = true
            }
        }
        return clusterManager
    }

    /**
     * Later location fixes replace currentUserLocationLive, which centerMap and the next
     * dispatched request read.
     */
    private fun setupLocationChangeListener() {
        googleMap?.setOnMyLocationChangeListener {
            Log.d("BOX_MAP", " -- getLocationChanged $it --")
            currentUserLocationLive.value = it
        }
    }

    /**
     * Called with the pin count: a single pin selects list position 1; otherwise the stored
     * activity index is re-emitted if it is not negative.
     */
    private fun checkIfNeedsToMoveToActivity(activityIndex: Int) {
        if (activityIndex == 1) {
            newPinSelectedLive.value = 1
        } else {
            currentActivityIndexLive.value?.let { activityIndex ->
                if (activityIndex >= 0) {
                    newPinSelectedLive.value = activityIndex
                }
            }
        }
    }

    /**
     * Both zoom fields take the map's current zoom; with no map both become null.
     */
    private fun saveFullZoomLevel() {
        fullZoomLevel =
            googleMap?.cameraPosition?.zoom
        zoomLevel = fullZoomLevel
    }

    // region new search
    private fun calculateOpposedPoint(startingPointCoords: LatLng, centerPointCoords: LatLng): LatLng {
        // Reflects startingPointCoords through centerPointCoords by plain degree arithmetic;
        // LatLng then clamps the latitude to ±90 and wraps the longitude.
        return LatLng(
            centerPointCoords.latitude + (centerPointCoords.latitude - startingPointCoords.latitude),
            centerPointCoords.longitude + (centerPointCoords.longitude - startingPointCoords.longitude)
        )
    }

    /**
     * Returns whichever lies farther from the user: newPoint with its distance, or the pair passed
     * in.
     */
    private fun calculateFurthestDistance(
        userCoords: LatLng,
        newPoint: LatLng,
        pairOfDistanceBounds: Pair<Float, LatLng>
    ): Pair<Float, LatLng> {
        val results = FloatArray(1)
        // Fills results[0] with the distance in metres.
        Location.distanceBetween(
            userCoords.latitude,
            userCoords.longitude,
            newPoint.latitude,
            newPoint.longitude,
            results
        )

        return if (results[0] > pairOfDistanceBounds.first) {
            results[0] to newPoint
        } else {
            pairOfDistanceBounds
        }
    }

    // endregion

    fun centerMap() {
        // Needs both a user location and a known zoom; otherwise it only logs.
        multipleLet(currentUserLocationLive.value, zoomLevel) { location, nonNullZoomLevel ->
            centerMap(LatLng(location.latitude, location.longitude), nonNullZoomLevel)
        } ?: Log.v("TAG", "centerMap() ${currentUserLocationLive.value} - $zoomLevel")
    }

    /**
     * With applyZoom true, the default used by cluster clicks, it only moves to the bounds' centre
     * at the current zoom; with false it fits the bounds and then records the zoom the map ended
     * on.
     */
    private fun centerMap(bounds: LatLngBounds, applyZoom: Boolean = true) {
        Log.d(TAG, "centerMap LatLngBounds $bounds applyZoom $applyZoom")
        if (applyZoom) {
            centerMap(bounds.center)
        } else {
            centerMapWithoutZoom(bounds) {
                val oldZoomLevel = zoomLevel
                zoomLevel = googleMap?.cameraPosition?.zoom
                Log.d(TAG, "centerMapWithoutZoom LatLngBounds $bounds zoomLevel $oldZoomLevel -> $zoomLevel")
            }
        }
    }

    /**
     * Fits the bounds with 150 pixel padding, which changes the zoom; completion gets true on
     * finish and false on cancel, and is never called without a map.
     */
    private fun centerMapWithoutZoom(
        bounds: LatLngBounds,
        completion: (Boolean) -> Unit = { }
    ) {
        val mapPadding = 150
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, mapPadding)

        val callBackAnim = object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                completion(true)
            }

            override fun onCancel() {
                completion(false)
            }
        }
        googleMap?.animateCamera(cameraUpdate, callBackAnim)
    }

    /**
     * Centres at the current zoomLevel, or only logs while it is unknown.
     */
    private fun centerMap(bounds: LatLng) {
        zoomLevel?.also {
            centerMap(bounds, it)
        } ?: run {
            Log.v("TAG", "centerMap($bounds) $zoomLevel")
        }
    }

    /**
     * Animates to the given target at the given zoom; without a map nothing moves.
     */
    private fun centerMap(bounds: LatLng, nonNullZoomLevel: Float) {
        Log.v("TAG", "centerMap($bounds, $nonNullZoomLevel)")
        Exception().printStackTrace()
        val cameraUpdate =
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(bounds)
                    .zoom(nonNullZoomLevel)
                    .build()
            )

        googleMap?.apply { animateCamera(cameraUpdate) }
    }

    /**
     * Sets the selected or the plain icon on the pin of the box activity at position. Markers that
     * map to no item are skipped, and any exception while walking the markers is only logged.
     */
    private fun changeMarker(position: Int, shouldBePinSelected: Boolean) {
        Log.v("TAG", "changeMarker($position, $shouldBePinSelected)")
        val experienceSelected =
            if (shouldBePinSelected) {
                R.drawable.ic_location_selected
            } else {
                R.drawable.ic_location_pin
            }

        val clusterMarkerCollection = clusterManager?.get()?.markerCollection
        val renderer = clusterManager?.get()?.renderer
        val experienceRenderer = renderer as? ExperienceClusterRenderer

        // Index into box.activities, not into the displayed list; an out-of-range position gives
        // an empty id.
        val scideActivityId = if (position > -1 && position < currentBoxLive.value?.activities?.size ?: 0) {
            currentBoxLive.value?.activities?.get(position)?.id ?: ""
        } else {
            ""
        }
        try {
            clusterMarkerCollection?.markers?.forEach {
                val mapItem = experienceRenderer?.getClusterItem(it)

                if (mapItem != null && mapItem.mActivityID == scideActivityId) {
                    it.setIcon(Utils.getBitmapDescriptor(applicationContext, experienceSelected))
                    Log.v(
                        "TAG",
                        "changeMarker($scideActivityId, ${mapItem.mActivityID} $shouldBePinSelected)"
                    )
                }
            }

            Log.v("TAG", "changeMarker($scideActivityId, $shouldBePinSelected)")
        } catch (e: Exception) {
            Log.d("BOX_MAP", e.stackTrace.toString())
        }
    }

    /**
     * Sets zoomLevel to the saved full zoom, asks the manager to cluster at it, and in the
     * Runnable renders and then centres on the point. When multipleLet yields null because the
     * zoom, manager or renderer is missing, it centres at the current zoomLevel instead.
     */
    fun centerMapOverridingZoom(bounds: LatLng) {
        multipleLet(
            fullZoomLevel,
            clusterManager?.get(),
            clusterManager?.get()?.renderer
        ) { nonNullZoomLevel, clusterManager, renderer ->

            when (renderer) {
                is ExperienceClusterRenderer -> {
                    zoomLevel = nonNullZoomLevel
                    clusterManager.cluster(
                        nonNullZoomLevel,
                        Runnable {
                            renderer.render(false)
                            centerMap(bounds, nonNullZoomLevel)
                        }
                    )
                }
            }
        } ?: run {
            Log.v(TAG, "centerMap($bounds) Could not find fullZoomLevel $fullZoomLevel")
            centerMap(bounds)
        }
    }

    /**
     * Drops the renderer's selected activity; called from updateFilter so no earlier pin stays
     * marked.
     */
    private fun clearCurrentClusterActivity() {
        val renderer = clusterManager?.get()?.renderer

        if (renderer is ExperienceClusterRenderer) {
            renderer.selectedActivityId = null
        }
    }

    /**
     * Handed to the map view; until it runs, googleMap is null and the camera calls in this class
     * do nothing.
     */
    val onMapReadyCallback: OnMapReadyCallback
    init {
        onMapReadyCallback = object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                this@SelfRedeemBoxMapViewModel.googleMap = googleMap
                googleMap.uiSettings.run {
                    setAllGesturesEnabled(true)
                }

                currentBoxLive.value?.activities?.size
                    ?.takeIf { it > 0 }
                    ?.let {
                        // Moves instantly to the first activity at zoom 10 when the box has
                        // activities and the first one has coordinates.
                        currentBoxLive.value?.activities?.get(0)?.coords?.also {
                            googleMap.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(it, 10f)
                            )
                        }
                    }

                // Set only after the map reference is stored, so anything reacting to isMapReady
                // finds googleMap set.
                isMapReadyLive.value = true
                this@SelfRedeemBoxMapViewModel.googleMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        // Each idle records the zoom for the centerMap overloads and lets the
                        // cluster manager recompute its clusters.
                        zoomLevel = this@SelfRedeemBoxMapViewModel.googleMap?.cameraPosition?.zoom
                        Log.d(TAG, "OnCameraIdleListener $zoomLevel")

                        this@SelfRedeemBoxMapViewModel.clusterManager?.get()?.onCameraIdle()
                    }
                })
            }
        }
    }

    /**
     * Both handlers return true, which consumes the click so the map's default marker behaviour
     * does not run.
     */
    fun prepareListeners(
        clusterManager: NorvinoClusterManager?
    ) {
        clusterManager?.setOnClusterClickListener(
            object : ClusterManager.OnClusterClickListener<ExperienceMapItem> {
                override fun onClusterClick(cluster: Cluster<ExperienceMapItem>?): Boolean {
                    Log.d(TAG, "setOnClusterClickListener")
                    val clusterItemsCount: Int = cluster?.size ?: 0
                    if (clusterItemsCount > 0) {
                        // Recentres on the middle of the cluster's items at the current zoom,
                        // because centerMap applies zoom by default.
                        val builder = LatLngBounds.Builder()
                        cluster?.items?.forEach {
                            builder.include(it.position)
                        }
                        val bounds = builder.build()
                        centerMap(bounds)
                    }
                    return true
                }
            }
        )

        clusterManager?.setOnClusterItemClickListener(
            object : ClusterManager.OnClusterItemClickListener<ExperienceMapItem> {
                override fun onClusterItemClick(clusterItem: ExperienceMapItem?): Boolean {
                    Log.d(TAG, "setOnClusterItemClickListener")
                    // Converts the pin's activity to a list position by adding one for the header.
                    // An id that is not found gives -1 + 1 = 0, the header; with no activities the
                    // result is 1.
                    newPinSelectedLive.value = (currentBoxLive.value?.activities?.indexOfFirst {
                        it.id == clusterItem?.mActivityID
                    } ?: 0) + 1

                    return true
                }
            }
        )
    }

    /**
     * Remembers the index for reselection, then posts the id so activityIndexLive logs it, stores
     * it and navigates.
     */
    private fun onSelfRedeemBoxMapClickedEvent(selectedActivity: ActivityMapClickAction) {
        updateCurrentActivityIndexLive(selectedActivity.position)
        clickedActivityIdLive.postValue(selectedActivity.activityId)
    }

    /**
     * Other action types are ignored; each call adds another subscription, disposed together with
     * disposables.
     */
    fun setAdapterSubject(adapterActionsSubject: PublishSubject<ClickAction>) {
        adapterActionsSubject
            .subscribe { action ->
                when (action) {
                    is ActivityMapClickAction -> onSelfRedeemBoxMapClickedEvent(action)
                }
            }
            .addTo(disposables)
    }

    /**
     * postValue allows calls off the main thread; the retry source then re-emits the current
     * request.
     */
    fun callRetryRequest() {
        Log.v(TAG, "callRetryRequest")
        retryRequestLive.postValue(Unit)
    }

    /**
     * Setting the filter triggers a new request through the search source; the pin selection and
     * stored index are cleared so no earlier activity is reselected.
     */
    fun updateFilter(filterInformation: FilterInformation) {
        Log.v(TAG, "updateFilterInformation $filterInformation")
        this@SelfRedeemBoxMapViewModel.searchCriteriaLive.value = filterInformation
        clearCurrentClusterActivity()
        clearCurrentActivity()
        updateCurrentActivityIndexLive(null)
    }

    fun backPressed() {
        Log.v(TAG, "backPressed")
        backPressedLive.value = Unit
    }

    fun updateNumberOfActivities(numberOfActivities: Int) {
        this@SelfRedeemBoxMapViewModel.numberOfActivities.value = numberOfActivities
    }
    fun dismissSelfRedeemCard() {
        selfRedeemCardDismissed.value = true
    }

    /**
     * Removes any earlier click subscription so rebinding does not fire twice, merges the six
     * streams as integer codes, throttles them and fires the matching one-shot event. An error is
     * logged and ends the merged stream.
     */
    fun bindClicks(
        boxMapSearchClicks: Observable<Unit>,
        cancelSearchClicks: Observable<Unit>,
        backPressClicks: Observable<Unit>,
        fabLocationClicks: Observable<Unit>,
        expandedListClicks: Observable<Unit>,
        messageCloseClicks: Observable<Unit>
    ) {
        clickDisposable?.let { disposables.remove(it) }
        disposables.add(
            Observable.merge(
                listOf(
                    boxMapSearchClicks.map { SEARCH_CLICK },
                    cancelSearchClicks.map { CANCEL_SEARCH_CLICK },
                    backPressClicks.map { BACK_PRESS_CLICK },
                    fabLocationClicks.map { LOCATION_CLICK },
                    expandedListClicks.map { EXPANDED_LIST_CLICK },
                    messageCloseClicks.map { MESSAGE_CLOSE_CLICK }
                )
            )
                .throttle()
                .subscribe({
                    // Codes come from the companion object; each maps to exactly one event.
                    when (it) {
                        SEARCH_CLICK -> openSearchLive.call()
                        CANCEL_SEARCH_CLICK -> cancelSearchLive.call()
                        BACK_PRESS_CLICK -> backPressedLive.call()
                        LOCATION_CLICK -> fabLocationLive.call()
                        EXPANDED_LIST_CLICK -> expandedListLive.call()
                        MESSAGE_CLOSE_CLICK -> messageCloseLive.call()
                    }
                }, { exception ->
                    Log.d(
                        TAG,
                        "There was an error in the merge of boxMapSearchClicks, cancelSearchClicks, backPressClicks, fabLocationClicks, expandedListClicks, messageCloseClicks",
                        exception
                    )
                }).also { clickDisposable = it }
        )
    }
    fun goToSelfRedeemList() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToSelfRedeemActivitiesListScreen(currentBoxId))
    }

    fun goToSelfRedeemPermissions() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToSelfRedeemPermissionScreen)
    }

    fun startSearch() {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoToSearchScreen(
                boxId = currentBoxId
            )
        )
    }

    /**
     * Integer codes that tag each merged click stream in bindClicks.
     */
    companion object {
        const val TAG = "SelfRedeemBoxMapViewModel"
        const val SEARCH_CLICK = 1
        const val CANCEL_SEARCH_CLICK = 2
        const val BACK_PRESS_CLICK = 3
        const val LOCATION_CLICK = 4
        const val EXPANDED_LIST_CLICK = 5
        const val MESSAGE_CLOSE_CLICK = 6
    }
}
