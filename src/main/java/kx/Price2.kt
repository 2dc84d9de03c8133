package kx

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * An amount of money in a currency (ISO code).
 */
data class Price2(val amount: BigDecimal, val currency: String) {

    val isFree: Boolean
        get() = amount.signum() == 0

    /** The amount as [locale] writes a price, e.g. "€129.00". */
    fun format(locale: Locale): String =
        NumberFormat.getCurrencyInstance(locale).apply { currency = Currency.getInstance(this@Price2.currency) }.format(amount)

    /** The amount as [language] writes money, with the currency's sign: "12,50 €" in French. */
    fun format(language: String): String = format(Locale(language.lowercase()))

    /**
     * What is paid of this amount for an activity priced [activityPrice]: the amount itself,
     * discounted when it is below the activity's price.
     */
    fun withDiscountFor(activityPrice: Price2): Discounted = Discounted(amount, amount < activityPrice.amount)

    data class Discounted(val amount: BigDecimal, val isDiscounted: Boolean)
}
