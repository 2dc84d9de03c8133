/*
 * Backs the activity detail screen: it gathers one activity, its box, its booking availability,
 * its reviews, its map data and its favourite flag into LiveData for the view. Store updates
 * arrive through updateState. That method refreshes the retail flag, box and activity, retries the
 * review request after a network error once connectivity is back, and asks for booking
 * availability at most once per request cycle. The view feeds user input back through bindClicks,
 * setAdapterSubject, bindMenuClicks, updateDate and callPartner, which log tracking events,
 * dispatch store actions or navigate. Favourite add, delete and fetch calls go through the
 * injected favourites manager, and their progress and errors are kept in a single FavouritesState.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.getMainStore
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getActivity
import com.norvino.smartboxbeneficiary.extensions.hadNetworkError
import com.norvino.smartboxbeneficiary.extensions.isNotInRetailMode
import com.norvino.smartboxbeneficiary.extensions.logBookingActivityChangeDate
import com.norvino.smartboxbeneficiary.extensions.logBookingActivityClearDate
import com.norvino.smartboxbeneficiary.extensions.logBookingActivitySelectDate
import com.norvino.smartboxbeneficiary.extensions.logOpenReviewsList
import com.norvino.smartboxbeneficiary.extensions.logPartnerCallClick
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.isCompleted
import com.norvino.smartboxbeneficiary.extensions.models.isPreloaded
import com.norvino.smartboxbeneficiary.extensions.models.api.toActivity
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.models.ReviewsSource
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.SeeAllInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.SingleReviewInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.SingleReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SeeAllClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.ReviewClickAction
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager.FavouriteError
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager.FavouritesState
import com.norvino.smartboxbeneficiary.views.webview.utils.CloseCause
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate

/**
 * Built for one FullActivityId. initialBookingDate seeds bookingDate. isFromFavourites selects how
 * the activity is first loaded: through the reviews request and store updates, or through the
 * detailed favourites list.
 */
class ActivityDetailViewModel(
    application: Application,
    val fullActivityId: FullActivityId,
    initialBookingDate: LocalDate? = null,
    isFromFavourites: Boolean = false
) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * The order of steps matters. Retail mode, box and activity are posted before updateBooking
     * reads the same state, and the base class runs last.
     */
    override fun updateState(newState: NorvinoState) {
        Log.v(TAG, "updateState")

        updateRetailMode(newState)

        getBox(newState, fullActivityId.boxId)?.let { box ->
            updateActivity(newState, box, fullActivityId.activityId)
        }

        // Sets the flag but never clears it here. It stays set until a state arrives with
        // connectivity, so one error triggers exactly one retry.
        newState.boxes.hadNetworkError().let { hasNetworkError -> if (hasNetworkError) networkActionCreatorError = true }

        val hasConnectivity = newState.global.isConnected
        // Resetting requestedBookingAvailability together with the retry lets updateBooking
        // dispatch a fresh availability request on a later state.
        if (hasConnectivity && networkActionCreatorError) {
            networkActionCreatorError = false
            requestedBookingAvailability = false
            retrieveDetails()
        }

        updateBooking(newState)

        super.updateState(newState)
    }

    /**
     * Both services are resolved lazily from the application's dependency container on first
     * access.
     */
    private val activityService: ActivitiesService by getApplication<Application>().inject()
    internal val favouritesManager: IFavouritesManager by getApplication<Application>().inject()

    /**
     * Registered in init through addBehaviour. Its connectivityState feeds the reviews list, the
     * offline check for favourites and connectivityStateLive.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Holds the current merged click subscription, so that bindClicks can drop the previous one
     * when the view binds again.
     */
    private var clickDisposable: Disposable? = null

    /**
     * Remembers that the boxes state reported a network error, so details are fetched again once
     * the device is connected.
     */
    private var networkActionCreatorError = false

    /**
     * Uses postValue, so the retail flag reaches observers on the main thread later, not within
     * this call.
     */
    private fun updateRetailMode(state: NorvinoState) {
        val isInRetailMode = state.authentication.isRetailMode

        Log.v(TAG, "updateRetailMode $isInRetailMode")
        this@ActivityDetailViewModel.isInRetailMode.postValue(isInRetailMode)
    }

    /**
     * The default boxId is the store's current box, but updateState always passes the box from
     * fullActivityId. A null id, or an id missing from the boxes map, returns null and posts
     * nothing.
     */
    private fun getBox(state: NorvinoState, boxId: String? = state.boxes.currentBoxId): Box? {
        val currentBoxId = boxId
        return if (currentBoxId != null) {
            // Posts the box only when it exists, so currentBoxLive keeps its last known box rather
            // than going empty.
            state.boxes.boxes[currentBoxId].also { box ->
                Log.v(TAG, "updateState $box")
                if (box != null) {
                    currentBoxLive.postValue(box)
                }
            }
        } else null
    }

    /**
     * Posts the activity unless it is preloaded, and marks it viewed in the store once it is
     * completed. Both checks run against the same state snapshot.
     */
    private fun updateActivity(
        state: NorvinoState,
        box: Box,
        activityId: String? = state.boxes.currentActivityId
    ) {
        Log.v(TAG, "updateActivity $box")

        val currentActivityId = updateCurrentActivityId(activityId)

        Log.v(
            TAG,
            "updateState ${box.id} ${box.activities} $currentActivityId${state.getActivity(
                currentActivityId
            )}${state.getActivity(currentActivityId)?.status}"
        )

        currentActivityId?.let { if (!state.getActivity(it).isPreloaded()) updateActivityInformation(state, it) }
        currentActivityId?.let { if (state.getActivity(it).isCompleted()) markActivityAsViewed(it) }
    }

    /**
     * Guards updateBooking so that a run of states without an availability answer produces only
     * one retrieveBookingAvailability dispatch.
     */
    private var requestedBookingAvailability = false
    /**
     * Runs only for reservable activities outside retail mode while boxes are not loading. It
     * either publishes the answer already in the store or requests one, never both in the same
     * pass.
     */
    private fun updateBooking(state: NorvinoState) {
        multipleLet(state.boxes.currentBoxId, state.currentActivity) { boxId, activity ->
            if (state.isNotInRetailMode && activity.isReservable == true && state.boxes.isLoading.not()) {
                // The booking belongs to the box, so its activityId is compared below. A booking
                // left over from another activity of the same box is not shown.
                val currentBooking = state.boxes.boxes[boxId]?.currentActivityBooking
                // A booking with a null availability map counts as not yet answered, even when the
                // booking object itself exists.
                val hasAvailability = currentBooking?.bookingAvailability != null
                val hasError = state.boxes.error != null

                Log.d(TAG, "updateBooking booking(${currentBooking}) hasAvailability($hasAvailability) hasError($hasError) !requestedBookingAvailability(${!requestedBookingAvailability})")
                // Example: a booking for this activity with availability gives success; none and
                // no error, with the flag false, gives one dispatch; none and an error gives
                // failure.
                if (currentBooking?.activityId == activity.id && (hasAvailability || hasError)) {
                    bookingInformation.postValue(
                        if (hasAvailability) {
                            // The non-null assertions hold here because hasAvailability was true
                            // only when currentBooking and its bookingAvailability were both
                            // non-null.
                            Result.success(
                                BookingInformation(
                                    currentBooking!!.bookingDuration,
                                    currentBooking.bookingAvailability!!
                                )
                            )
                        } else {
                            // The store's error value becomes the message of the failure, which
                            // the action type mapper receives through bookingInformation.
                            Result.failure(RuntimeException(state.boxes.error))
                        }
                    )
                } else if(!requestedBookingAvailability) {
                    // Set before dispatching, so states produced while the request is in flight do
                    // not dispatch again.
                    requestedBookingAvailability = true
                    getMainStore().dispatch(BoxesActions.retrieveBookingAvailability(boxId, activity.id, disposables))
                }
            }
        }
    }

    /**
     * Keeps the first activity id received. Later ids are returned to the caller but never replace
     * it.
     */
    private val activityId = MutableLiveData<String?>()
    private fun updateCurrentActivityId(currentActivityId: String?): String? {
        Log.v(TAG, "updateCurrentActivityId - currently showing ${activityId.value} and received $currentActivityId")
        // postValue is asynchronous, so the check sees null until the posted value has been
        // delivered on the main thread.
        if (activityId.value == null) {
            activityId.postValue(currentActivityId)
        }
        return currentActivityId
    }

    /**
     * currentActivityId may be null, and the activity read from state may be null. Whatever
     * getActivity returns is posted unchanged.
     */
    private fun updateActivityInformation(state: NorvinoState, currentActivityId: String?) {
        Log.v(TAG, "newState - calling bind activity")
        activityLive.postValue(state.getActivity(currentActivityId))
    }

    /**
     * Dispatches only to the store. Any persistence of the viewed list happens in whatever handles
     * that action.
     */
    private fun markActivityAsViewed(currentActivityId: String) {
        getMainStore().dispatch(BoxesActions.UpdateViewedActivities(currentActivityId))
    }

    /**
     * The tracking event and the store update read activityLive first, and then the call flag is
     * set before the dialer opens. Without a loaded activity, ids are sent as null and nothing is
     * dialled.
     */
    fun callPartner() {
        sendCallEvent()
        updateCalledActivities()
        setCallValue(true)
        dialNumber()
    }

    /**
     * Every id may be null when the box or the activity has not been posted yet. The event is
     * still logged with those nulls.
     */
    private fun sendCallEvent() {
        TrackingManager.logPartnerCallClick(
            currentBoxLive.value?.id,
            activityLive.value?.partner?.id,
            currentBoxLive.value?.productId,
            activityLive.value?.id
        )
    }

    /**
     * Skips the dispatch when no activity is loaded, so the store never receives a null id.
     */
    private fun updateCalledActivities() {
        val activityId: String? = activityLive.value?.id
        if (activityId != null) {
            getMainStore().dispatch(BoxesActions.UpdateCalledActivities(activityId))
        }
    }

    /**
     * Sets the value directly rather than posting it, so it must be called on the main thread. The
     * view can clear the flag through it after a call.
     */
    fun setCallValue(isInACall: Boolean) {
        isOnCall.value = isInACall
    }

    /**
     * Dials only when the partner and its phone number are both present, and otherwise does
     * nothing silently.
     */
    private fun dialNumber() {
        activityLive.value?.partner?.phoneNumber?.let { phoneNumberToDial ->
            Utils.dialNumber(applicationContext, phoneNumberToDial)
        }
    }

    /**
     * A missing bundle or missing key restores false, so isOnCall always holds a value after
     * restore.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        isOnCall.value = savedInstanceState?.getBoolean(ONCALL_KEY) ?: false
    }

    /**
     * Writes nothing when isOnCall is still null or when no bundle is given.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        isOnCall.value?.let { value -> savedInstanceState?.putBoolean(ONCALL_KEY, value) }
    }

    /**
     * The map screen takes the box and product from fullActivityId; only the activity id comes
     * from the caller. Nothing happens unless name and partner are supplied.
     */
    fun navigateToFullScreenMap(id: String, name: String?, partner: Partner?) {
        Log.v(TAG, "navigateToFullScreenMap")
        multipleLet(name, partner) { nameNotNull, partnerNotNull ->
            navigationBehaviour.goToScreen(
                ScreenEvent.GoToActivityMapScreen(
                    fullActivityId.boxId,
                    id,
                    nameNotNull,
                    partnerNotNull,
                    fullActivityId.productId
                )
            )
        }
    }

    /**
     * Turning this on lets the map pipelines combine activityLive with isMapAvailable. It is never
     * turned off here.
     */
    fun mapAvailable() {
        isMapAvailable.value = true
    }

    /**
     * Navigates to the box pass of this box. bindClicks routes the subscribe button here.
     */
    fun goToBoxPass() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxPassScreen(fullActivityId.boxId))
    }

    /**
     * Filled by getBox from store updates. callPartner, updateDate and the booking helpers read
     * its current value.
     */
    internal val currentBoxLive = MutableLiveData<Box>()
    /**
     * Fired by the date-change click so the view can open its date picker. It is exposed read-only
     * through presentDatePickerLive.
     */
    internal val presentDatePickerEvent = SingleLiveEvent<Unit>()
    internal val activityLive = MutableLiveData<Activity>()

    /**
     * Seeded to false in init and round-tripped through the saved-instance bundle under
     * ONCALL_KEY.
     */
    val isOnCall = MutableLiveData<Boolean>()
    val isInRetailMode = MutableLiveData<Boolean>()
    /**
     * Holds the date the user picked. It may be null, both at start and after the date is cleared.
     */
    val bookingDate = MutableLiveData<LocalDate?>()
    /**
     * Holds either the availability result or the error from updateBooking. Kept private and read
     * only through activityActionType.
     */
    private val bookingInformation = MutableLiveData<Result<BookingInformation>>()

    /**
     * Recomputes the action type whenever the activity, the booking date, the booking result or
     * the retail flag changes. The date goes through distinctUntilChanged, so posting the same
     * date again does not recompute.
     */
    internal val activityActionType: LiveData<ActivityActionType> = Transformations.map(
        zipNullableLiveData(
            activityLive,
            bookingDate.distinctUntilChanged(),
            bookingInformation,
            isInRetailMode
        ),
        ActivityActionTypeMapper
    )
    /**
     * Exposes the event only as a read-only LiveData, so the view cannot fire it itself.
     */
    val presentDatePickerLive: LiveData<Unit>
        get() = presentDatePickerEvent

    val activityLiveData: LiveData<Activity> = activityLive
    val activityActionTypeLive: LiveData<ActivityActionType> = activityActionType

    private val isMapAvailable = MutableLiveData<Boolean>()
    /**
     * Combines the activity with the map availability flag, which init seeds to false.
     */
    val informationToShowOnMap: LiveData<Activity> =
        Transformations.map(zipLiveData(activityLive, isMapAvailable), InformationToShowOnMapMapper)
    private val isMapTouchEnabled = MutableLiveData<Boolean>()
    private val zoomLevel = MutableLiveData<Float>()
    /**
     * Adds the touch flag and zoom level to the activity and availability, which init seeds to
     * false and 8.0F.
     */
    val activityToShowOnMap: LiveData<Triple<Activity, Boolean, Float>> = Transformations.map(
        zipLiveData(activityLive, isMapAvailable, isMapTouchEnabled, zoomLevel),
        ActivityToShowOnMapMapper
    )

    /**
     * Builds the review rows for the current activity and recomputes them whenever the activity or
     * connectivity changes. The connectivity value is unpacked but not used in the rows.
     */
    private val reviewsToShow: LiveData<Pair<Activity, List<Info>>> = Transformations.map(
        zipLiveData(
            activityLive,
            connectivityBehaviour.connectivityState
        )
    ) { pair ->
        pair?.let { (activity, isConnected) ->
            val items: ArrayList<Info> = arrayListOf()

            // A present but empty reviews list adds nothing. The let then yields Unit, so the
            // skeleton branch does not run either. Skeletons appear only when mostRecentReviews is
            // null.
            activity.mostRecentReviews?.let { data ->
                if (data.reviews.isNotEmpty()) {
                    // Example: 1 review gives one SingleReviewInfo. 2 or 3 reviews give one
                    // ReviewInfo each. 5 reviews give the first 3 as ReviewInfo.
                    if (data.reviews.size < 2) {
                        items.addAll(data.reviews.map { SingleReviewInfo(it) })
                    } else {
                        items.addAll(
                            data.reviews
                                .filterIndexed { index, _ -> index < 3 }
                                .map { ReviewInfo(it) }
                        )
                    }

                    // Example: 5 reviews add a SeeAllInfo after the three rows. Exactly 3 reviews
                    // add none.
                    if (data.reviews.size > 3) {
                        items.add(SeeAllInfo())
                    }
                }
            } ?: run {
                // Example: reviewsNumber 7 caps at 3 and adds skeletons 0, 1 and 2. A count of 1
                // adds a single skeleton, and 0 adds nothing.
                activity.reviewsNumber?.let { s ->
                    val maxSize = if (s < 3) s else 3 // Let's not show more than 3 reviews to the user.

                    if (maxSize == 1) {
                        items.add(SingleReviewSkeletonInfo())
                    } else {
                        for (i in 0 until maxSize) {
                            items.add(ReviewSkeletonInfo(i))
                        }
                    }
                }
            }

            // The activity travels with its rows so the view renders both from one emission.
            Pair(activity, items)
        }
    }
    val reviewsToShowLive: LiveData<Pair<Activity, List<Info>>> = reviewsToShow

    /**
     * Each read builds a new distinctUntilChanged wrapper around the behaviour's LiveData, so
     * repeated emissions of the same state are dropped.
     */
    val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState
            .distinctUntilChanged()


    /**
     * Seeds the values the map and action pipelines combine. Then it starts one of the two loading
     * paths and always fetches the favourite flag.
     */
    init {
        bookingDate.value = initialBookingDate

        isOnCall.value = false
        isMapAvailable.value = false
        isMapTouchEnabled.value = false
        // Starting zoom for the map pipeline. Nothing in this class changes it.
        zoomLevel.value = 8.0F

        addBehaviour(connectivityBehaviour)
        if (!isFromFavourites) {
            retrieveDetails()
        } else {
            // A null productId is passed on as an empty string, because the detailed favourites
            // request needs a non-null product.
            retrieveDetailsByFavourites(fullActivityId.productId ?: "", fullActivityId.activityId)
        }
        // Runs on both loading paths, so activityFavourite is recomputed even when the activity
        // came from favourites.
        getFavourites(fullActivityId.productId, fullActivityId.activityId)
    }

    /**
     * Both callbacks are empty, so neither the result nor an error is consumed here. updateState
     * calls this again after a network error once connectivity returns.
     */
    private fun retrieveDetails() {
        activityService.retrieveMostRecentReviews(fullActivityId.boxId, fullActivityId.activityId)
            .subscribe(
                // Success, we don't care.
                {},
                {}
            )
            .addTo(disposables)
    }

    /**
     * Each call adds another subscription to disposables. Review positions map to tracking
     * sources, and the position is passed on to the ratings screen.
     */
    fun setAdapterSubject(subject: PublishSubject<ClickAction>) {
        subject.subscribe {
            when (it) {
                is SeeAllClickAction -> {
                    TrackingManager.logOpenReviewsList(
                        fullActivityId.productId,
                        fullActivityId.activityId,
                        ReviewsSource.Arrow
                    )
                    goToOverallRatingsScreen()
                }
                is ReviewClickAction -> {
                    TrackingManager.logOpenReviewsList(
                        fullActivityId.productId,
                        fullActivityId.activityId,
                        when (it.position) {
                            // Positions 1 and 2 map to the second and third sources; 0 and any
                            // other value fall back to the first.
                            1 -> ReviewsSource.Item2
                            2 -> ReviewsSource.Item3
                            else -> ReviewsSource.Item1
                        }
                    )
                    goToOverallRatingsScreen(it.position)
                }
            }
        }.addTo(disposables)
    }

    /**
     * A null position opens the ratings screen with no review selected. Both the See All arrow and
     * the See All button use it this way.
     */
    internal fun goToOverallRatingsScreen(position: Int? = null) {
        navigationBehaviour.goToScreen(ScreenEvent.GoToOverallRatingsScreen(fullActivityId, position))
    }

    /**
     * Merges the four click streams into one throttled stream keyed by the companion codes, so
     * only one of them is handled at a time.
     */
    fun bindClicks(
        ctaClick: Observable<Unit>,
        seeAllClick: Observable<Unit>,
        dateChangeClick: Observable<Unit>,
        subscribeButton: Observable<Unit>
    ) {
        // CompositeDisposable.remove also disposes the removed subscription, so binding again
        // replaces the old one instead of doubling each click.
        clickDisposable?.let { disposables.remove(it) }
        val multipleClick = Observable.merge(
            ctaClick.map { CTA_CLICK },
            seeAllClick.map { SEE_ALL_CLICK },
            dateChangeClick.map { DATE_CHANGE_CLICK },
            subscribeButton.map { SUBSCRIBE_BUTTON_CLICK }
        )

        clickDisposable = multipleClick
            .throttle()
            .subscribe(
                { clickType ->
                    when (clickType) {
                        CTA_CLICK -> {
                            // Without a call-to-action of its own, the button takes the action of
                            // the activity's action type (book, check availability).
                            if (activityLive.value?.callToAction == null) ActivityDetailClickConsumer(this).accept(ClickIndexOneMapper.apply(Unit))
                            // When a call-to-action exists it decides navigation. External links
                            // open the in-app webview, and anything else goes to an outside
                            // browser.
                            activityLive.value?.callToAction?.let { cta ->
                                val ctaEvent = if (cta.isExternalLink()) {
                                    // When the external link cannot be extracted, ctaEvent is null
                                    // and the click does nothing.
                                    val href = cta.extractLink()
                                    if (href != null) {
                                        ScreenEvent.GoToWebviewScreen(
                                            WebviewConfig(href),
                                            "activity"
                                        )
                                    } else {
                                        null
                                    }
                                } else {
                                    // Non-external links pass cta.link through unchanged, with no
                                    // extraction step.
                                    ScreenEvent.GoToActionViewBrowser(cta.link)
                                }

                                ctaEvent?.let {
                                    navigationBehaviour.goToScreen(it)
                                }
                            }
                        }
                        // Same target as the adapter's See All action, but without its tracking
                        // call.
                        SEE_ALL_CLICK -> goToOverallRatingsScreen()
                        // Fires the single event that presentDatePickerLive exposes; the picker's
                        // result comes back through updateDate.
                        DATE_CHANGE_CLICK -> {
                            presentDatePickerEvent.call()
                        }
                        // The subscribe button leads to the box pass screen.
                        SUBSCRIBE_BUTTON_CLICK -> goToBoxPass()
                    }
                },
                { throwable ->
                    throwable.printStackTrace()
                }
            )
            .addTo(disposables)
    }

    /**
     * Opens the webview with any config and screen name chosen by the caller, unlike the fixed
     * "activity" name used for call-to-action links.
     */
    internal fun openWebViewLinkAction(config: WebviewConfig, screenName: String) {
        navigationBehaviour.goToScreen(ScreenEvent.GoToWebviewScreen(config, screenName))
    }

    /**
     * Dispatches only when the current box already has a booking. Otherwise the picked date is not
     * saved.
     */
    fun saveCurrentActivityBooking() {
        Log.d(TAG, "saveCurrentActivityBooking bookingDate(${bookingDate.value})")

        getUpdatedCurrentActivityBooking()?.let { currentActivityBooking ->
            getMainStore().dispatch(BoxesActions.SaveCurrentActivityBooking(fullActivityId.boxId, currentActivityBooking))
        }
    }

    /**
     * Returns a copy with selectedDate replaced by bookingDate, which may be null. The booking on
     * the current box is not changed.
     */
    internal fun getUpdatedCurrentActivityBooking(): CurrentActivityBooking? {
        Log.d(TAG, "getUpdatedCurrentActivityBooking bookingDate(${bookingDate.value})")

        return currentBoxLive.value
            ?.currentActivityBooking
            ?.let { currentActivityBooking ->
                currentActivityBooking.copy(
                    selectedDate = bookingDate.value
                ).also {
                    Log.d(TAG, "saveCurrentActivityBooking currentActivityBooking($it)")
                }
            }
    }

    /**
     * Drops the booking stored for this box. It is only called when leaving the screen through
     * back.
     */
    private fun clearCurrentActivityBooking() {
        getMainStore().dispatch(BoxesActions.ClearCurrentActivityBooking(fullActivityId.boxId))
    }

    /**
     * Clears the stored booking before leaving, so a later visit to this box starts without the
     * previous booking.
     */
    fun backPressed() {
        clearCurrentActivityBooking()
        goBackOneScreen()
    }

    /**
     * Logs a tracking event and always posts the date, null included. Picking the date that is
     * already set logs nothing.
     */
    fun updateDate(date: LocalDate?) {
        if (date == null) {
            TrackingManager.logBookingActivityClearDate(fullActivityId.productId, fullActivityId.activityId)
        } else if (date != bookingDate.value) {
            // Example: previous date null and the new date found in availability gives a select
            // event. Previous set and new found gives a change event. A date missing from
            // availability logs nothing.
            val previousDate = bookingDate.value
            // The availability map is read from the box's current booking. If there is no booking
            // or no map, no date counts as available.
            val availableDate = currentBoxLive.value?.currentActivityBooking?.bookingAvailability?.get(date)
            if (previousDate != null && availableDate != null) {
                TrackingManager.logBookingActivityChangeDate(fullActivityId.productId, fullActivityId.activityId, availableDate, date)
            } else if (availableDate != null) {
                TrackingManager.logBookingActivitySelectDate(fullActivityId.productId, fullActivityId.activityId, availableDate, date)
            }
        }
        // postValue applies the date after this call returns, so readers of bookingDate.value may
        // still see the old date right away.
        bookingDate.postValue(date)
    }

    /**
     * The close cause is not read here. Every close returns to the homepage for the current box,
     * which may be null.
     */
    fun webviewCloseCause(closeCause: CloseCause?) {
        val boxId = currentBoxLive.value?.id
        navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen(boxId))
    }

    /**
     * True when this activity is a favourite. Read in onFavouriteClick to decide between delete
     * and add.
     */
    val activityFavourite = MutableLiveData<Boolean>()
    /**
     * Receives every FavouritesState that updateFavouriteState accepts, for the view to render
     * loading and errors.
     */
    val favouritesState: MutableLiveData<FavouritesState> = MutableLiveData<FavouritesState>()
    /**
     * The last state pushed. Every update copies from it, so only the fields named in each update
     * change.
     */
    internal var currentFavouriteState = FavouritesState()
    /**
     * Clears any earlier error first, then marks loading. Offline, it records a network error and
     * sends no request.
     */
    private fun onFavouriteClick() {
        Log.d(TAG, "On favourite click")
        updateFavouriteState(currentFavouriteState.copy(error = null))
        // A connectivity state not known yet counts as connected, so the request is attempted.
        val isConnected = connectivityBehaviour.connectivityState.value ?: true
        multipleLet(fullActivityId.activityId, fullActivityId.productId) { currentActivityId, productId ->
            if (activityFavourite.value == true) {
                updateFavouriteState(
                    currentFavouriteState.copy(
                        isLoading = true,
                        error = if (isConnected) null else FavouriteError.NetworkError(isFavourite = true)
                    )
                )
                // Only a connected device reaches the manager. On success the favourite flag
                // flips; on failure a remove error is recorded.
                if (isConnected) {
                    favouritesManager.deleteFavourite(productId, currentActivityId)
                        .subscribe({
                            Log.d(TAG, "Deleted favourite.")
                            activityFavourite.value = false
                            updateFavouriteState(currentFavouriteState.copy(isLoading = false))
                        }, { error ->
                            Log.e(TAG, "Could not delete favourite.", error)
                            updateFavouriteState(currentFavouriteState.copy(error = FavouriteError.RemoveError(isFavourite = true)))
                        })
                        .addTo(disposables)
                }
            } else {
                updateFavouriteState(
                    currentFavouriteState.copy(
                        isLoading = true,
                        error = if (isConnected) null else FavouriteError.NetworkError(isFavourite = false)
                    )
                )
                // The add path mirrors the delete path: offline records an error, success flips
                // the flag to true, and failure records an add error.
                if (isConnected) {
                    favouritesManager.addFavourite(productId, currentActivityId, LanguageManager.language, "Norvino", LanguageManager.selectedLocale?.country)
                        .subscribe({
                            Log.d(TAG, "Added favourite.")
                            activityFavourite.value = true
                            updateFavouriteState(currentFavouriteState.copy(isLoading = false))
                        }, { error ->
                            Log.e(TAG, "Could not add favourite.", error)
                            updateFavouriteState(currentFavouriteState.copy(error = FavouriteError.AddError(isFavourite = false)))
                        })
                        .addTo(disposables)
                }
            }
        }
    }

    /**
     * A null stream is ignored. Menu ids other than the favourite item are not handled.
     */
    fun bindMenuClicks(clicks: Observable<Int>?) {
        clicks?.let {
            it.subscribe { id ->
                when (id) {
                    R.id.action_favourite_activity_details -> onFavouriteClick()
                }
            }.addTo(this.disposables)
        }
    }

    /**
     * The flag is true when any returned favourite has currentActivityId as its id. A fetch
     * failure records FetchError and leaves the flag as it was.
     */
    internal fun getFavourites(productId: String?, currentActivityId: String?) {
        favouritesManager.getFavourites(productId)
            .subscribe({ activities ->
                Log.d(TAG, "Retrieved ${activities.data.size} favourites.")
                activityFavourite.value = activities.data.firstOrNull { it.id == currentActivityId } != null
                updateFavouriteState(currentFavouriteState.copy(error = null))
            }, { error ->
                Log.e(TAG, "Could not retrieve favourites.", error)
                updateFavouriteState(currentFavouriteState.copy(error = FavouriteError.FetchError))
            })
            .addTo(disposables)
    }

    /**
     * Skips the assignment when the new state equals the current one, so observers only see actual
     * changes.
     */
    internal fun updateFavouriteState(newState: FavouritesState) {
        if (newState == currentFavouriteState) return
        currentFavouriteState = newState
        favouritesState.value = currentFavouriteState
    }

    /**
     * Looks up this activity in the detailed favourites and posts it with value rather than
     * postValue. When no item matches, activityLive is set to null.
     */
    private fun retrieveDetailsByFavourites(productId: String, currentActivityId: String?) {
        favouritesManager.getFavouritesDetailed(productId).subscribe({ activities ->

            val mapped = activities.data.firstOrNull { it.id == currentActivityId }?.toActivity(-1)

            // Set without checking for a match, since this path only runs when the screen was
            // opened from favourites.
            activityFavourite.value = true
            activityLive.value = mapped

        }, { error ->
            Log.e(TAG, "Could not retrieve detailed favourites.", error)
            updateFavouriteState(currentFavouriteState.copy(error = FavouriteError.FetchError))
        })
            .addTo(disposables)
    }

    /**
     * The four click codes must stay distinct, because bindClicks tells the merged streams apart
     * by them.
     */
    companion object {
        private const val CTA_CLICK = 1
        private const val SEE_ALL_CLICK = 2
        private const val DATE_CHANGE_CLICK = 3
        private const val SUBSCRIBE_BUTTON_CLICK = 4

        /**
         * The bundle key shared by saveInstanceState and restoreInstanceState.
         */
        private const val ONCALL_KEY = "IS_ON_CALL"
        private const val TAG = "ActivityDetailViewModel"
    }
}
