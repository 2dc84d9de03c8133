/*
 * Fetches the booking calendar of one activity in a box and combines it with the user's details
 * into a CurrentActivityBooking, which it dispatches to the store. The box and the activity are
 * looked up in the current state. The first experience of the activity is the one whose
 * availability is requested. If the box, its product id or that experience is missing, nothing is
 * dispatched at all. On success the API statuses are mapped into app statuses keyed by date. On
 * failure an end action carrying only the ids and the error is dispatched.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.api.model.BookingAvailability
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import org.threeten.bp.LocalDate
import tw.geothings.rekotlin.StoreType

// Responsible for obtaining the booking calendar data and the user information required to build
// the object representing the current context of the booking.
internal class BookingAvailabilityRetriever(private val activityId: String,
                                            private val boxId: String,
                                            private val disposables: CompositeDisposable): (NorvinoState, StoreType<NorvinoState>) -> Nothing? {
    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        val currentBox = state.boxes.getCurrentBox()
        // A request is skipped when the current box's booking is already for this activity and the
        // boxes are loading. Note that this checks the current box rather than the box named by
        // boxId.
        if (currentBox?.currentActivityBooking?.activityId == activityId && state.boxes.isLoading) return null

        val box = state.boxes.boxes[boxId]
        val productId = box?.productId
        // firstOrNull gives null if the box has activities but none has this id, as does a missing
        // box or a null activities list.
        val activity = box?.activities?.firstOrNull { it.id == activityId }
        // The safe cast yields null when the found entry is not an Activity. Only the first
        // experience is used, so an activity with no experiences leads to no request.
        val experienceId = (activity as? Activity)?.experiences?.firstOrNull()?.id
        // All three values are needed later: the box is captured by the success callback for its
        // existing booking data.
        if (experienceId != null && productId != null && box != null) {
            store.dispatch(BoxesActions.RetrieveBookingAvailabilityStart)
            val startDate = LocalDate.now().plusDays(1)
            // The window starts tomorrow and spans a remotely configured number of months. For
            // example, with a threshold of 3 it ends three calendar months after tomorrow.
            // plusMonths clamps the day to the last valid day of the target month.
            val endDate = startDate.plusMonths(FirebaseRemoteConfiguration.getLong("bookingCalendarMonthsThreshold"))
            val productApi = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
            // The subscription joins the caller's CompositeDisposable, so the owner can cancel it.
            // Within the success callback, toMap keeps the last entry for a repeated date. An
            // existing userInfo on the box's booking takes precedence over the locally stored user
            // info, and the previously selected date is carried over.
            productApi.getBookingAvailabilityAsync(productId, experienceId, startDate, endDate)
                    .subscribeBy(onError = {
                        Log.v("BoxesActions", "retrieveBookingAvailability end error $it")
                        val error = AppErrorFactory.from(it, R.string.error_title_booking_availability)
                        store.dispatch(GlobalActions.SetError(error))
                        val booking = CurrentActivityBooking(activityId, experienceId)
                        store.dispatch(BoxesActions.RetrieveBookingAvailabilityEnd(boxId, booking, error))
                        Log.i("BoxesActions", "Booking State retrieval failed.", error)
                    }, onSuccess = { result: BookingAvailability ->
                        // Translates the API status strings into the app's availability statuses.
                        fun asAvailability(status: String?): DateAvailability.Status = when (status) {
                            "available" -> DateAvailability.Status.AVAILABLE
                            "provisional" -> DateAvailability.Status.PROVISIONAL
                            "unavailable" -> DateAvailability.Status.UNAVAILABLE
                            else -> DateAvailability.Status.UNKNOWN
                        }

                        // Map the API booking availabilities to DateAvailability objects that the
                        // app uses.
                        val availabilities =  result.availabilities.map { it.date to DateAvailability(it.date,
                                asAvailability(it.status), asAvailability(it.selectableStatus))}.toMap()
                        val userInfo = box.currentActivityBooking?.userInfo ?: FullUserInfo.loadLocalFullUserInfo(AuthenticationInfo.getLocalAuthenticationInfo()).userInfo

                        val availability = CurrentActivityBooking(
                                activityId,
                                experienceId,
                                userInfo,
                                box.currentActivityBooking?.selectedDate,
                                result.instantBooking,
                                availabilities,
                                result.minimumBookingDuration)
                        store.dispatch(BoxesActions.RetrieveBookingAvailabilityEnd(
                                boxId,
                                availability))
                    }).addTo(disposables)
        }
        // This always returns null, since Nothing? admits no other value. Results reach the store
        // only through the asynchronous dispatches.
        return null
    }
}
