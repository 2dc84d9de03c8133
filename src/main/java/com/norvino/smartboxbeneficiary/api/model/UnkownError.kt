/*
 * Plain data holding a code and message; not a Throwable.
 */
package com.norvino.smartboxbeneficiary.api.model

data class UnkownError(
    val code: String,
    val message: String
)
