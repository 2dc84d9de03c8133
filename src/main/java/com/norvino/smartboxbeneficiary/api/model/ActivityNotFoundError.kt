/*
 * Carries a required error code and message, both non-null strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityNotFoundError(
    val code: String,
    val message: String
)
