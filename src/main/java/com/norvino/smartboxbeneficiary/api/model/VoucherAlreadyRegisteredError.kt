/*
 * Code and message holder, same fields as UnkownError, separate type.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherAlreadyRegisteredError(
    val code: String,
    val message: String
)
