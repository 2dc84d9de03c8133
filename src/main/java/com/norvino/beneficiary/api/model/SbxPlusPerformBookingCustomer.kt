package com.norvino.beneficiary.api.model

/**
 * The guest of a Plus booking, with the address it is billed to.
 */
data class SbxPlusPerformBookingCustomer(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val billingAddress: BillingAddress
)
