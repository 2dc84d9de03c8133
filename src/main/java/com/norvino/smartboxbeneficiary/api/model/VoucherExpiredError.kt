/*
 * Error payload holding a non-null code and message, both required.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherExpiredError(
    val code: String,
    val message: String,
)
