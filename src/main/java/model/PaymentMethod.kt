package model

import kotlinx.collections.immutable.ImmutableList

/**
 * The ways the shop takes payment.
 */
sealed class PaymentMethod(val name: String) {
    object GooglePay : PaymentMethod("Google Pay")
    object Card : PaymentMethod("Card")

    companion object {
        fun all(): List<PaymentMethod> = listOf(GooglePay, Card)
    }
}

/**
 * The payment section: the methods offered, the one chosen, the amount, and whether the payment
 * is being made or the promo code was refused.
 */
data class PaymentMethodsState(
    val items: ImmutableList<PaymentMethod>,
    val selectedItem: PaymentMethod?,
    val amountAsString: String,
    val isSaving: Boolean = false,
    val hasPromoCodeError: Boolean = false
)
