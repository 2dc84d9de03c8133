/*
 * Wraps one required url string; two instances are equal when their urls match.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Image(
    val url: String
)
