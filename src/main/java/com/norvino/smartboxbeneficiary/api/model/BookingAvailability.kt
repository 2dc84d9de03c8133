/*
 * Groups an experience with its dated availabilities, instant-booking flag and minimum booking
 * duration.
 */
package com.norvino.smartboxbeneficiary.api.model

data class BookingAvailability(val experience: ExperienceRedeem,
                               val availabilities: Array<Availability>,
                               val instantBooking: Boolean,
                               val minimumBookingDuration: Int)
