/*
 * Same shape as the expired error: non-null code and message.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherNotActivatedError(
    val code: String,
    val message: String,
)
