package com.norvino.beneficiary.api.model

import org.threeten.bp.LocalDate

/**
 * The nights offer of a Plus activity: the nights a box includes, how many extra nights may follow
 * and the supplement of a Plus activity, and for each night its availability and the price of an
 * extra night.
 */
data class ActivityNights(
    val activityId: String,
    val experienceId: String,
    val includedNights: Int,
    val maxExtraNights: Int,
    val plusPrice: Float,
    val currency: String,
    val instantBooking: Boolean,
    val nights: List<Night>
) {
    data class Night(val date: LocalDate, val status: String, val price: Float)
}
