/*
 * A view model for reviewing a booking before it is confirmed. On each store update, updateState
 * first checks that the current box, its activity list and the current activity's details are
 * loaded, and requests whatever is missing. Once they are loaded, it posts the box and the booking
 * to two live values, and the view reads them combined through dataToDisplay. The view must call
 * bindClicks with the booking button's clicks: each accepted tap fires bookingButton, logs
 * tracking and dispatches performBooking. When a posted box reports isBooked, bookingFinished
 * navigates to the summary.
 */
package com.norvino.smartboxbeneficiary.views.bookingreview.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.currentBox
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.filter
import com.norvino.smartboxbeneficiary.extensions.getActivity
import com.norvino.smartboxbeneficiary.extensions.isBooked
import com.norvino.smartboxbeneficiary.extensions.logBookingConfirmed
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.models.isCompleted
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.koin.android.ext.android.getKoin

/**
 * fullActivityId gives the box and activity ids, and currentActivityBooking is the fallback when
 * the store's box carries no booking.
 */
class BookingReviewViewModel(
    application: Application,
    val fullActivityId: FullActivityId,
    val currentActivityBooking: CurrentActivityBooking
) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * Resolved lazily from the application's Koin container, so the service is only looked up when
     * the store has no boxes at all.
     */
    private val boxesService: BoxesService by getApplication<Application>().getKoin().inject()

    private val currentBoxLive = MutableLiveData<Box>()
    private val currentActivityBookingLive = MutableLiveData<CurrentActivityBooking>()
    private val dataToDisplayLive = zipLiveData(currentBoxLive, currentActivityBookingLive)
    /**
     * One-shot signal sent once per accepted tap, so a view that is observing again does not
     * replay an old tap.
     */
    private val bookingButtonLive = SingleLiveEvent<Unit>()
    /**
     * Transformations.map runs only while bookingFinished has an active observer, so navigation
     * happens only if the view observes getBookingFinished. Each posted box with isBooked true
     * triggers navigation again.
     */
    private val bookingFinished = Transformations.map(currentBoxLive.filter { it.isBooked() }) {
        Log.d(TAG, "goToBookingSummaryPage")
        navigationBehaviour
            .goToScreen(ScreenEvent.GoToBookingSummary(fullActivityId,
                currentBoxLive.value?.currentActivityBooking ?: currentActivityBooking))
    }
    private val connectivityBehaviour: ConnectivityBehaviour =
        ConnectivityBehaviour()
    /**
     * Kept so that calling bindClicks again removes the old click subscription instead of adding a
     * second one.
     */
    private var clickDisposable: Disposable? = null


    init {
        addBehaviour(connectivityBehaviour)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    /**
     * The live values are posted only when loading is complete. The box is posted before the
     * booking, and both happen before the base class handles the state.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        val isCurrentBoxUpdated = isCurrentBoxUpdated(newState)

        if (isCurrentBoxUpdated) {
            updateCurrentBox(newState)
            updateCurrentActivityBooking(newState)
        }

        super.updateState(newState)
    }

    // Returns true once the current box and its current activity are fully loaded;
    // otherwise requests whatever is still missing and returns false.
    private fun isCurrentBoxUpdated(state: NorvinoState): Boolean {
        val currentBox: Box? = state.boxes.currentBox
        val currentActivityId: String? = state.boxes.currentActivityId

        Log.v(TAG, "updateCurrentBox $currentBox")

        return if (currentBox == null) {
            // With no boxes in the store, they are fetched. The subscription only logs the result,
            // and it is added to disposables along with the others.
            if (state.boxes.boxes.isEmpty()) {
                boxesService.retrieveBoxes()
                    .subscribeBy(
                        onError = { Log.i(TAG, "Boxes retrieval failed.", it) },
                        onSuccess = { Log.i(TAG, "Boxes retrieval successfully completed. boxes($it)") }
                    )
                    .addTo(disposables)
            } else {
                // Boxes are looked up by boxId. If that id is missing, nothing is dispatched and
                // the method still returns false, so a later update has to supply the box.
                val box: Box? = state.boxes.boxes[fullActivityId.boxId]

                if (box != null) {
                    Log.d(TAG, "UpdateCurrentBox box($box)")
                    mainStore.dispatch(BoxesActions.UpdateCurrentBox(box))
                }
            }

            false
        } else if (currentBox.activities == null) {
            Log.v(TAG,
                "updateState - no activities in current box, getting list of activities")

            mainStore.dispatch(BoxesActions.retrieveActivities(currentBox.id, currentBox.filter, currentBox.sort))
            false
        } else if (currentActivityId != null &&
            state.getActivity(currentActivityId) != null &&
            !state.getActivity(currentActivityId)!!.isCompleted()) {
            Log.v(TAG,
                "newState - activities found in current box, but no details for current activity, getting details")

            // Reached only when the current activity exists but isCompleted is false. If
            // currentActivityId is null or matches no activity, the next branch returns true.
            mainStore.dispatch(BoxesActions.retrieveActivity(currentBox.id, currentActivityId))
            false
        } else {
            true
        }
    }

    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox: Box? = state.boxes.currentBox

        Log.v(TAG, "updateCurrentBox $currentBox")
        // postValue delivers the value later on the main thread, so reading currentBoxLive.value
        // straight after can still give the old box.
        currentBoxLive.postValue(currentBox)
    }

    private fun updateCurrentActivityBooking(state: NorvinoState) {
        // The store box's booking wins. The constructor value is used only when the box or its
        // booking is null.
        val currentActivityBooking = state.boxes.currentBox?.currentActivityBooking ?: currentActivityBooking

        Log.v(TAG, "updateCurrentActivityBooking $currentActivityBooking")
        currentActivityBookingLive.postValue(currentActivityBooking)
    }


    val dataToDisplay: LiveData<Pair<Box, CurrentActivityBooking>> get() = dataToDisplayLive

    val bookingButton: LiveData<Unit> get() = bookingButtonLive

    fun getBookingFinished(): LiveData<Unit> = bookingFinished

    /**
     * distinctUntilChanged passes on only real changes, so the view is not told again about an
     * unchanged connectivity state.
     */
    val connectivityStateLive: LiveData<Boolean> get() = connectivityBehaviour
        .connectivityState
        .distinctUntilChanged()

    fun bindClicks(requestBookingButton: Observable<Unit>) {
        clickDisposable?.let { disposables.remove(it) }
        // Throttling keeps quick repeated taps from dispatching several bookings.
        clickDisposable = requestBookingButton.throttle()
            .subscribe {
                Log.d(TAG, "bindClicks requestBookingButton")
                // Prefers the last posted box. If none was delivered yet, it reads the store
                // directly. Without any, the tap is ignored before the view shows its loading.
                val currentBox = currentBoxLive.value ?: currentState?.boxes?.currentBox ?: return@subscribe
                bookingButtonLive.call()

                // Tracking uses the constructor's booking, not the live one. It logs only when
                // both the date and the availability map are non-null and the map has an entry for
                // that date.
                multipleLet(currentActivityBooking.selectedDate,
                    currentActivityBooking.bookingAvailability) { date, availability ->
                    availability[date]?.let { dateAvailability ->
                        TrackingManager.logBookingConfirmed(
                            fullActivityId.productId,
                            fullActivityId.activityId,
                            dateAvailability,
                            date)
                    }
                }

                // This local value shadows the constructor property, so performBooking gets the
                // booking last posted from the store when there is one.
                val currentActivityBooking = currentActivityBookingLive.value ?: currentActivityBooking

                mainStore.dispatch(BoxesActions.performBooking(currentBox, currentActivityBooking))
            }
            .addTo(disposables)
    }

    fun backPressed() {
        // Back navigation is handed to the base class and does not cancel any booking already
        // dispatched.
        goBackOneScreen()
    }

    companion object {
        const val TAG: String = "BookingReviewViewModel"
    }
}
