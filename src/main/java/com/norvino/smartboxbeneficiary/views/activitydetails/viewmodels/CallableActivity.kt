/*
 * Action type that carries only a phone number as a string.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

data class CallableActivity(
    val phoneNumber: String
) : ActivityActionType()
