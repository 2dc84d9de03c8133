/*
 * Action type carrying booking information but, unlike the bookable type, no date.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

data class SchedulableActivity(
    val bookingInformation: BookingInformation
) : ActivityActionType()
