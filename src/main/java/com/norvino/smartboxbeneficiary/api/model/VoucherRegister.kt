/*
 * Required id plus an optional confirmation code defaulting to null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherRegister(
    val id: String,
    val confirmationCode: String? = null,
)
