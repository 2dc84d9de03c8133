/*
 * Pairs an error code with its message; neither field may be null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherCanceledError(
    val code: String,
    val message: String
)
