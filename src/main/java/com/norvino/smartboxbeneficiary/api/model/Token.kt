/*
 * Wraps one token string as a value compared by content.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Token(
    val token: String
)
