/*
 * Mirrors the store's current box and its in-progress activity booking into LiveData for a booking
 * summary screen, and raises a push-notification prompt when notifications are off. updateState
 * pulls both values from each new NorvinoState, but only when isCurrentInfoUpdated passes for
 * fullActivityId. The two streams are zipped into dataToDisplay, and each zipped value re-runs the
 * prompt check. The constructor booking is the fallback whenever the store's box carries none.
 * goToHomepage turns the booking into BoxBookingDetails, dispatches it to mainStore and then
 * navigates, so it does nothing until a box has been posted.
 */
package com.norvino.smartboxbeneficiary.views.bookingsummary.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.isCurrentInfoUpdated
import com.norvino.smartboxbeneficiary.extensions.isPushNotificationsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.platform.toDateTime
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.state.states.ExperienceDetails
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import kotlin.Pair

/**
 * The constructor's currentActivityBooking stays fixed and serves as the fallback, while
 * notificationsEnabled is a var that updateNotificationState overwrites.
 */
class BookingSummaryViewModel(
    application: Application,
    val fullActivityId: FullActivityId,
    val currentActivityBooking: CurrentActivityBooking,
    private var notificationsEnabled: Boolean
) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        /**
         * Besides logging, TAG is also passed to isCurrentInfoUpdated in updateState.
         */
        const val TAG = "BookingSummaryViewModel"
    }

    /**
     * Values arrive through postValue, so a synchronous read of value can still return the
     * previous box for a short time after a post.
     */
    private val currentBoxLive = MutableLiveData<Box?>()

    private val currentActivityBookingLive = MutableLiveData<CurrentActivityBooking?>()

    /**
     * Each value that the zip of the two deduplicated sources emits runs the dialog check before
     * it reaches observers, and is then cast to the Pair type exposed by dataToDisplay.
     */
    private val dataToDisplayLive: LiveData<Pair<Box, CurrentActivityBooking>?> = Transformations.map(
        zipLiveData(
            currentBoxLive.distinctUntilChanged(),
            currentActivityBookingLive.distinctUntilChanged()
        )
    ) {
        // getStatus yields null when the booking, its availability map or its selected date is
        // missing, and in that case no dialog is posted.
        checkPushNotificationDialog(notificationsEnabled, it?.second?.getStatus())
        it as Pair<Box, CurrentActivityBooking>?
    }

    private val showPushNotificationDialogEvent = SingleLiveEvent<BoxBookingDetails.Status>()

    val dataToDisplay: LiveData<Pair<Box, CurrentActivityBooking>?>
        get() = dataToDisplayLive

    val showPushNotificationDialog: LiveData<BoxBookingDetails.Status?>
        get() = showPushNotificationDialogEvent.distinctUntilChanged()

    private val connectivityBehaviour = ConnectivityBehaviour()

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // no saved instance state
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // no saved instance state
        Log.d(TAG, "saveInstanceState")
    }

    /**
     * Both live values are refreshed only for states that isCurrentInfoUpdated accepts for this
     * activity, and super.updateState runs after them in every case.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        if (newState.isCurrentInfoUpdated(fullActivityId, TAG)) {
            updateCurrentBox(newState)
            updateCurrentActivityBooking(newState)
        }
        super.updateState(newState)
    }

    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox = state.boxes.getCurrentBox()
        Log.v(TAG, "updateCurrentBox $currentBox")
        currentBoxLive.postValue(currentBox)
    }

    private fun updateCurrentActivityBooking(state: NorvinoState) {
        val currentActivityBooking =
            state.boxes.getCurrentBox()?.currentActivityBooking ?: this.currentActivityBooking
        Log.v(TAG, "updateCurrentActivityBooking $currentActivityBooking")
        currentActivityBookingLive.postValue(currentActivityBooking)
    }

    init {
        addBehaviour(connectivityBehaviour)
    }

    /**
     * Stores the new flag first so that later zipped emissions use it, then re-checks at once
     * against the latest posted booking or the constructor one.
     */
    fun updateNotificationState(notificationState: Boolean) {
        notificationsEnabled = notificationState
        checkPushNotificationDialog(
            notificationsEnabled,
            (currentActivityBookingLive.value ?: currentActivityBooking).getStatus()
        )
    }

    private fun checkPushNotificationDialog(
        notificationState: Boolean,
        status: BoxBookingDetails.Status?
    ) {
        // The dialog needs all three conditions: the remote toggle is on, notifications are
        // disabled, and a status could be derived.
        if (FirebaseRemoteConfiguration.isPushNotificationsFeatureToggleEnabled) {
            if (!notificationState && status != null) showPushNotificationDialogEvent.postValue(
                status
            )
        }
    }

    fun goToHomepage() {
        Log.d(TAG, "openHomepage")
        // Without a posted box, neither the dispatch nor the navigation happens.
        currentBoxLive.value?.let { currentBox ->
            currentBox
                .copy(
                    currentActivityBooking = null,
                    booking = transformCurrentActivityBookingToBoxBookingDetails()
                )
                .also { updatedBox -> Log.d(TAG, "goToHomepage updatedBox($updatedBox)") }
                .also { updatedBox -> mainStore.dispatch(BoxesActions.CreateBoxBookingDetails(updatedBox)) }
            // Navigation is issued only after CreateBoxBookingDetails has been dispatched with the
            // box, whose currentActivityBooking is cleared and whose booking is filled in.
            navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())
        }
    }

    /**
     * Requires a posted box that contains an activity with the booking's activityId, a partner on
     * that activity, and a selectedDate; without any of these the !! operators or first throw. A
     * bookingDuration of 3 sets endDate three days after selectedDate, and a bookingDuration of 0
     * is treated as 1, giving the next day.
     */
    private fun transformCurrentActivityBookingToBoxBookingDetails(): BoxBookingDetails {
        val currentActivityBooking = this.currentActivityBookingLive.value ?: this.currentActivityBooking
        val duration =
            if (currentActivityBooking.bookingDuration == 0) 1L else currentActivityBooking.bookingDuration.toLong()
        return BoxBookingDetails(
            experienceId = currentActivityBooking.experienceId,
            partnerId = (this.currentBoxLive.value?.activities!!.first { it.id == currentActivityBooking.activityId } as Activity).partner?.id!!,
            startDate = currentActivityBooking.selectedDate!!.toDateTime(),
            endDate = currentActivityBooking.selectedDate!!.plusDays(duration).toDateTime(),
            status = currentActivityBooking.getStatus(),
            experienceDetails = currentActivityBooking.getExperienceDetails()
        )
    }

    /**
     * Looks up the same activity by activityId. Missing name or description becomes an empty
     * string, rating becomes 0, reviews become 0, isReservable becomes true and experiences become
     * an empty list, while a missing partner throws.
     */
    private fun CurrentActivityBooking.getExperienceDetails(): ExperienceDetails {
        val activity = this@BookingSummaryViewModel.currentBoxLive.value?.activities!!.first { it.id == this.activityId } as Activity
        return ExperienceDetails(
            id = this.experienceId,
            name = activity.name ?: "",
            description = activity.description ?: "",
            averageRating = activity.averageRating?.toFloat() ?: 0.0f,
            reviewsNumber = activity.reviewsNumber ?: 0,
            isReservable = activity.isReservable ?: true,
            components = activity.experiences ?: emptyList(),
            partner = activity.partner!!,
            peopleNumber = activity.peopleNumber,
            images = activity.images
        )
    }

    /**
     * The lookup runs only on the path where multipleLet receives the booking, its availability
     * map and its selected date. If the map entry for selectedDate has stayStatus AVAILABLE, the
     * result is CONFIRMED. Any other stayStatus, or no entry for that date, gives PENDING.
     */
    private fun CurrentActivityBooking?.getStatus(): BoxBookingDetails.Status? =
        multipleLet(
            this,
            this?.bookingAvailability,
            this?.selectedDate
        ) { _, bookingAvailability, selectedDate ->
            when (bookingAvailability[selectedDate]?.stayStatus) {
                DateAvailability.Status.AVAILABLE -> BoxBookingDetails.Status.CONFIRMED
                else -> BoxBookingDetails.Status.PENDING
            }
        }
}
