/*
 * Same code and message shape as the other error classes, but a distinct type.
 */
package com.norvino.smartboxbeneficiary.api.model

data class InvalidCredentialsError(
    val code: String,
    val message: String
)
