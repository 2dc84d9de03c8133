/*
 * Logs a completed booking to analytics, but only for a date that has an entry in the given
 * availability map. The date's availability, the box's product id and the booking's activity id
 * are passed together to the tracking call.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.extensions.logBookingCompleted
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager

import kotlin.Unit

import org.threeten.bp.LocalDate

/**
 * Holds the box and booking fixed at construction, so one instance logs for one booking; the date
 * and availability map come in each call.
 */
class BookingCompletedLogger(
    private val box: Box,
    private val currentActivityBooking: CurrentActivityBooking
) : Function2<LocalDate, Map<LocalDate, DateAvailability>, Unit?> {

    override fun invoke(date: LocalDate, availability: Map<LocalDate, DateAvailability>): Unit? {
        // A date missing from the map gives null here, so nothing is logged and the call returns
        // null.
        return availability[date]?.let {
            // Inside with(box), productId is read from the box, while the qualified reference
            // reads this logger's own currentActivityBooking field and not any member of box.
            with(box) {
                TrackingManager.logBookingCompleted(
                    productId,
                    this@BookingCompletedLogger.currentActivityBooking.activityId,
                    it,
                    date
                )
            }
        }
    }
}
