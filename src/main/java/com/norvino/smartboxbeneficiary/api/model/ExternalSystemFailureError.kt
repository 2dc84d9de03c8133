/*
 * Pairs a required code with a message, both non-null strings without defaults.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ExternalSystemFailureError(
    val code: String,
    val message: String
)
