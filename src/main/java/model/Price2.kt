package model

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** An amount of money in a currency (ISO code). */
data class Price2(val amount: BigDecimal, val currency: String) {
    /** The amount as [language] writes money, with the currency's sign: "12,50 €" in French. */
    fun format(language: String): String =
        NumberFormat.getCurrencyInstance(Locale(language.lowercase())).apply {
            currency = Currency.getInstance(this@Price2.currency)
        }.format(amount)
}
