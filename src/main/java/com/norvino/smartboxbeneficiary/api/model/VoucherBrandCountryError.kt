/*
 * Pairs an error code with its message; both fields are required and non-null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherBrandCountryError(
    val code: String,
    val message: String
)
