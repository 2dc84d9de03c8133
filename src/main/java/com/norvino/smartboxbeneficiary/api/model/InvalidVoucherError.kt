/*
 * Code and message pair; two instances are equal only when both fields match.
 */
package com.norvino.smartboxbeneficiary.api.model

data class InvalidVoucherError(
    val code: String,
    val message: String
)
