/*
 * Logs a failed booking to analytics, together with the error that caused it. It logs only when
 * the chosen date has an entry in the availability map. It mirrors the completed-booking logger,
 * with the error as an extra value fixed at construction.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.logBookingFailed
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager

import kotlin.Unit

import org.threeten.bp.LocalDate

/**
 * The box, booking and error are fixed per instance, while each call supplies the date and the
 * availability map.
 */
class BookingFailedLogger(
    private val box: Box,
    private val currentActivityBooking: CurrentActivityBooking,
    private val error: AppError
) : Function2<LocalDate, Map<LocalDate, DateAvailability>, Unit?> {

    override fun invoke(date: LocalDate, availability: Map<LocalDate, DateAvailability>): Unit? {
        // A date without availability yields null, and no event is logged.
        return availability[date]?.let {
            with(box) {
                // The qualified references pick this logger's fields rather than any members of
                // box, which is the receiver inside with.
                TrackingManager.logBookingFailed(
                    productId,
                    this@BookingFailedLogger.currentActivityBooking.activityId,
                    it,
                    date,
                    this@BookingFailedLogger.error
                )
            }
        }
    }
}
