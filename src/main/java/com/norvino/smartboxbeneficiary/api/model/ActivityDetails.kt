/*
 * Like Activity, but with PartnerDetails, a required description and booking-flow string; people
 * count and images still default to null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityDetails(
    val id : String,
    val name : String,
    val averageRating : Float,
    val reviewsNumber : Int,
    val isReservable : Boolean,
    val experiences : Array<Experience>,
    val partner : PartnerDetails,
    val description : String,
    val beneficiaryBookingFlow : String,
    val peopleNumber : String? = null,
    val images : Array<Image>? = null
)
