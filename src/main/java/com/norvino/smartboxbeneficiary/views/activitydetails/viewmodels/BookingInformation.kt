/*
 * Pairs a duration with availability per calendar date; used by both the bookable and schedulable
 * action types.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import org.threeten.bp.LocalDate

data class BookingInformation(
    val duration: Int,
    val availability: Map<LocalDate, DateAvailability>
)
