package com.norvino.beneficiary.domain.checkout.shipping.model

import com.norvino.smartboxbeneficiary.api.model.Price

/**
 * A way to deliver an order: by e-mail ([deliveryDays] 0) or by post, and what it costs.
 */
data class ShippingDTO(val id: String, val name: String, val price: Price, val deliveryDays: Int) {
    val isByEmail: Boolean
        get() = deliveryDays == 0
}
