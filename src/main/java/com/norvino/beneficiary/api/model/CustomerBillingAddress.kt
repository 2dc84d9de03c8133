package com.norvino.beneficiary.api.model

/**
 * The guest of a paid booking, with the address it is billed to.
 */
data class CustomerBillingAddress(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val billingAddress: BillingAddress
)
