/*
 * Wraps an optional partner location, which defaults to null when omitted.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ActivityLocation(
    val activity: ActivityPartnerLocation? = null
)
