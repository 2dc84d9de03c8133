/*
 * Summary of an activity with its experiences and partner; people count and images may be absent,
 * defaulting to null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Activity(
    val id : String,
    val name : String,
    val averageRating : Float,
    val reviewsNumber : Int,
    val isReservable : Boolean,
    val experiences : Array<Experience>,
    val partner : Partner,
    val peopleNumber : String? = null,
    val images : Array<Image>? = null
)
