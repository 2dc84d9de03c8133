/*
 * Holds the one nullable string that is read from and written to the JSON key transactional_cart.
 */
package com.norvino.beneficiary.domain.push.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushNotificationLinks(
    @Json(name = "transactional_cart")
    val transactionalCart: String?,
) {

    companion object {
    }
}
