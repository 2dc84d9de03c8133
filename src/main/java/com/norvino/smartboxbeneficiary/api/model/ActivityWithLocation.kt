/*
 * Holds one activity with its ratings, images, experiences and partner location; every field is
 * required and non-null.
 */
package com.norvino.smartboxbeneficiary.api.model

import java.math.BigDecimal

data class ActivityWithLocation(
    val beneficiaryBookingFlow: String,
    val id: String,
    val name: String,
    val peopleNumber: String,
    val averageRating: BigDecimal,
    val reviewsNumber: BigDecimal,
    val isReservable: Boolean,
    val images: Array<Image>,
    val experiences: Array<Experience>,
    val partner: ActivityWithLocation_partner
)
