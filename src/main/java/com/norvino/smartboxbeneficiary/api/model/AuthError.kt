/*
 * Holds an authentication error's code and message, both required non-null strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class AuthError(
    val code: String,
    val message: String
)
