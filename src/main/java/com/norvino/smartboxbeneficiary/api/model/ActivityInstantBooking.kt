/*
 * Holds an activity's identity, rating summary, experiences and partner; people count and images
 * may be absent and default to null.
 */
package com.norvino.smartboxbeneficiary.api.model

/**
 * Array fields compare by reference, so equals ignores their contents.
 */
data class ActivityInstantBooking(
    val id: String,
    val name: String,
    val averageRating: Float,
    val reviewsNumber: Int,
    val isReservable: Boolean,
    val experiences: Array<Experience>,
    val partner: Partner,
    val isInstantBooking: Boolean,
    val peopleNumber: String? = null,
    val images: Array<Image>? = null
)
