package com.norvino.smartboxbeneficiary.api.model

/**
 * Only activityId and language must be given; brand and country default to null when omitted.
 */
data class FavoriteActivity(
    val activityId: String,
    val language: String,
    val brand: String? = null,
    val country: String? = null
)
