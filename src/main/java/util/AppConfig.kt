package util

import app.checkout.LocaleProvider
import com.norvino.smartboxbeneficiary.api.model.Price
import java.util.Currency
import java.util.Locale

/**
 * How the shop shows prices: in the user's locale.
 */
class AppConfig(private val localeProvider: LocaleProvider) {

    val priceFormat: PriceFormat
        get() = PriceFormat(localeProvider.currentLocale() ?: Locale.getDefault())

    val displayConfig: PriceFormat
        get() = priceFormat

    /** The currency of the user's country, for prices given without one. */
    val currency: String
        get() = Currency.getInstance(priceFormat.locale.takeIf { it.country.isNotEmpty() } ?: Locale.FRANCE).currencyCode
}

data class PriceFormat(val locale: Locale) {
    fun format(price: Price): String = PriceFormatter.format(price, locale)
}
