/*
 * Holds id, brand, country; confirmationCode defaults to null if omitted.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherAuthenticate(
    val id: String,
    val brand: String,
    val country: String,
    val confirmationCode: String? = null
)
