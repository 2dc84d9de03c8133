package promocode

import com.norvino.smartboxbeneficiary.api.model.Price

/**
 * A promo code that the backend accepted, and what it takes off the items' total.
 */
data class PromoCodeInfo(val code: String, val discount: Price, val itemsTotal: Price)
