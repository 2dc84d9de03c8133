/*
 * Holds a banner's text value and its color, both required as non-null JSON strings.
 */
package com.norvino.beneficiary.domain.banners.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TextBannerInfo(
    @Json(name = "value") val value: String,
    @Json(name = "color") val color: String
)
