package util

import com.norvino.smartboxbeneficiary.api.model.Price
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Writes prices as the user's locale writes amounts of their currency ("189,90 €" in France).
 */
object PriceFormatter {
    fun format(price: Price, locale: Locale): String =
        NumberFormat.getCurrencyInstance(locale).apply { currency = Currency.getInstance(price.currencyCode) }
            .format(price.amount.toDouble())

    /** The same, for the order summary's totals. */
    fun formatLegacy(price: Price, locale: Locale): String = format(price, locale)
}
