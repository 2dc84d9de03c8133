package com.norvino.beneficiary.api.model

/**
 * The guest of a booking (newer voucher API).
 */
data class Customer(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String
)
