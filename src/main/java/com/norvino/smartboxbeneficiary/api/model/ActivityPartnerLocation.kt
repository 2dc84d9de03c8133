/*
 * Links an activity id and instant-booking flag to its partner location.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityPartnerLocation(
    val id: String,
    val isInstantBooking: Boolean,
    val partner: PartnerLocation
)
