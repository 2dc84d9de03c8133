/*
 * Code and message pair; neither field is nullable and neither has a default.
 */
package com.norvino.smartboxbeneficiary.api.model

data class LegacyVoucherError(
    val code: String,
    val message: String
)
