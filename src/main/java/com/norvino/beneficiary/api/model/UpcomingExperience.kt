package com.norvino.beneficiary.api.model

import org.threeten.bp.LocalDateTime

/** An experience booked with a voucher, as the backend gives it, with its booking. */
data class UpcomingExperience(
    val id: String,
    val name: String,
    val description: String,
    val components: List<Component>,
    val images: List<Image>,
    val booking: UpcomingExperienceBookingDetails,
) {
    data class Component(val name: String)

    data class Image(val url: String)
}

/** The booking of an upcoming experience; [status] is the backend's ("complete", "pendingPartnerConfirmation", ...). */
data class UpcomingExperienceBookingDetails(
    val isCancellable: Boolean,
    val dateFrom: LocalDateTime,
    val dateTo: LocalDateTime?,
    val status: String,
    val cancellationPolicyDays: Int?,
)
