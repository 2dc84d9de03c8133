package order

import model.PaymentMethod

/**
 * How the buyer chose to pay: the method and, for a card, its masked number.
 */
data class OrderIntent(val method: PaymentMethod, val maskedNumber: String? = null)
