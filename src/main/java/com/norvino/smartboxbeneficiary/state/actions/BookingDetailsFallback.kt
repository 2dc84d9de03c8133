/*
 * Decides the result of a booking after the server failed with status 500, from booking details
 * fetched again for the same voucher, partner, experience and date. A present status sends the
 * booking down the success path. A missing status sends the original failure down the error path.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.NorvinoState

import io.reactivex.functions.Function

import tw.geothings.rekotlin.StoreType

/**
 * The throwable is the original booking failure, kept so that it can be reported if the booking
 * turns out not to exist.
 */
class BookingDetailsFallback(
    private val box: Box,
    private val currentActivityBooking: CurrentActivityBooking,
    private val store: StoreType<NorvinoState>,
    private val throwable: Throwable
) : Function<BookingDetails, Unit> {

    /**
     * Runs inside map on the details Single in PerformBookingErrorResume, whose result is then
     * dropped by ignoreElement, so only these store side effects matter.
     */
    override fun apply(booking: BookingDetails) {
        // Any non-null status counts as success, whatever its value.
        if (booking.status != null) {
            BoxesActions.handleSuccessBooking(
                box,
                currentActivityBooking,
                store
            )
        } else {
            // The error is built from the original server failure, not from the fetched details,
            // under the booking-availability title.
            BoxesActions.handleErrorBooking(
                box,
                currentActivityBooking,
                AppErrorFactory.from(throwable, R.string.error_title_booking_availability),
                throwable,
                store
            )
        }
    }
}
