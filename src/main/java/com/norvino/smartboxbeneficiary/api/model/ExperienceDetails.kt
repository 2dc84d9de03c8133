package com.norvino.smartboxbeneficiary.api.model

/**
 * Represents a more in-depth detailed article regarding an [Experience].
 */
data class ExperienceDetails(
    val beneficiaryBookingFlow: String,
    val id: String,
    val name: String,
    val description: String,
    val averageRating: Float,
    val reviewsNumber: Int,
    val isReservable: Boolean,
    val components: Array<Component>,
    val partner: PartnerDetails,
    val peopleNumber: String? = null,
    val images: Array<Image>? = null
)
