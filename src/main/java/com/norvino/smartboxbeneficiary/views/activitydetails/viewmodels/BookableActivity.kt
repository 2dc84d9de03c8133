/*
 * Action type carrying a booking date and the booking information for it.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import org.threeten.bp.LocalDate

data class BookableActivity(
    val date: LocalDate,
    val bookingInformation: BookingInformation
) : ActivityActionType()
