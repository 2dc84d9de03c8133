/*
 * Carries an error code and its message, both as non-null strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Error(
    val code: String,
    val message: String
)
