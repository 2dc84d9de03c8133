/*
 * Only city must be given; id and regionName default to null when omitted.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Partner(
    val city : String,
    val id : String? = null,
    val regionName : String? = null
)
