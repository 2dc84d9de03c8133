/*
 * Holds a free-shipping banner's text and background color; with generateAdapter, Moshi uses
 * FreeShippingBannerJsonAdapter for it.
 */
package com.norvino.beneficiary.domain.banners.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FreeShippingBanner(
    @Json(name = "text") val text: TextBannerInfo,
    @Json(name = "backgroundColor") val backgroundColor: String
)
