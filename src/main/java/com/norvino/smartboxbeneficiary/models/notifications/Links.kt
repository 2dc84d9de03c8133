/*
 * Links payload of a push notification, with its single field read from the JSON key
 * transactional_cart.
 */
package com.norvino.smartboxbeneficiary.models.notifications

import com.squareup.moshi.Json

data class Links(
    @Json(name = TRANSACTIONAL_CART)
    val transactionalCart: String
) {
    companion object {
        private const val TRANSACTIONAL_CART = "transactional_cart"
    }
}
