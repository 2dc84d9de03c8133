/*
 * Sends a booking request for the current activity and turns its outcome into store updates. It
 * builds the request from the booking in progress, the box, and the activity's partner, which it
 * finds in the state's current box. It dispatches PerformBookingStart, then calls the voucher API.
 * A server error of status 500 goes through PerformBookingErrorResume, which checks whether the
 * booking exists anyway. Success leads to handleSuccessBooking, and other failures to
 * handleErrorBooking.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.Customer
import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.PartnerRedeem
import com.norvino.smartboxbeneficiary.api.model.VoucherBookable
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.models.formatPhoneNumber
import com.norvino.smartboxbeneficiary.extensions.platform.limit
import com.norvino.smartboxbeneficiary.extensions.platform.toDateTime
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.NorvinoState

import io.reactivex.rxkotlin.subscribeBy

import tw.geothings.rekotlin.StoreType

/**
 * Has the shape of a ReKotlin async action creator. It does its work by dispatching to the store
 * and returns no action.
 */
class PerformBookingAction(private val currentActivityBooking: CurrentActivityBooking, private val box: Box) : Function2<NorvinoState, StoreType<NorvinoState>, Nothing?> {

    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {

        // Inside this block, activityId and the other bare names come from currentActivityBooking.
        with(currentActivityBooking) {

            val experienceId = ExperienceRedeem(
                currentActivityBooking.experienceId
            )

            // The partner comes from the activity in the state's current box whose id matches
            // activityId. first throws if no activity matches. The cast and the !! require an
            // Activity that has a partner id.
            val partner = PartnerRedeem(
                (state.boxes.getCurrentBox()?.activities!!.first { it.id == activityId } as Activity).partner?.id!!
            )

            // userInfo and its first name, last name and email must all be non-null.
            val customer = with(currentActivityBooking.userInfo!!)
            {
                Customer(
                    firstName = firstName!!,
                    lastName = lastName!!,
                    email = email!!,
                    phoneNumber = formatPhoneNumber().replace("\\s".toRegex(), "")
                )
            }

            // selectedDate must be set. The request uses only its local date, while the full
            // date-time is kept for the lookup after a server error.
            val date = currentActivityBooking.selectedDate!!.toDateTime()

            val voucherBookable = VoucherBookable(
                experience = experienceId,
                partner = partner,
                date = date.toLocalDate(),
                id = box.id,
                minimumBookingDuration = currentActivityBooking.bookingDuration,
                instantBooking = currentActivityBooking.instantBooking!!,
                customer = customer,
                additionalRequirement = currentActivityBooking.additionalRequirements.limit(200)
            )

            // Dispatched before the request starts, so the start always reaches the store before
            // any success or error handling.
            store.dispatch(BoxesActions.PerformBookingStart)

            VoucherApi(EndpointProvider.getEndpoint(NorvinoApplication.instance)).run {

                // The subscription is not kept, so the request runs to its end independently of
                // any caller.
                performBookingAsync(voucherBookable)
                    .onErrorResumeNext(PerformBookingErrorResume(box, currentActivityBooking, partner, experienceId, date, store))
                    .subscribeBy(
                        onComplete = {
                            BoxesActions.handleSuccessBooking(
                                box,
                                currentActivityBooking,
                                store
                            )
                        },
                        onError = {
                            BoxesActions.handleErrorBooking(
                                box,
                                currentActivityBooking,
                                AppErrorFactory.from(it, R.string.error_title_booking_availability),
                                it,
                                store
                            )
                        }
                    )
            }
        }
        // Returning null means the store dispatches no further action from this creator.
        return null
    }
}
