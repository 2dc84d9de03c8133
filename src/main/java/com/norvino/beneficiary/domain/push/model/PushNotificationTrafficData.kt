/*
 * Holds four nullable UTM tracking strings, each bound by @Json to its snake_case key, for example
 * utmSource to utm_source.
 */
package com.norvino.beneficiary.domain.push.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushNotificationTrafficData(
    @Json(name = "utm_source")
    val utmSource: String?,
    @Json(name = "utm_medium")
    val utmMedium: String?,
    @Json(name = "utm_content")
    val utmContent: String?,
    @Json(name = "utm_campaign")
    val utmCampaign: String?
) {

    companion object {
    }
}
