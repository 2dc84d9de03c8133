package formatters

import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * The price as the locale writes an amount of its currency, e.g. "€129.00"; null without a
 * currency.
 */
fun LocalPrice.toFormattedPrice(locale: Locale): String? {
    if (currencyCode.isBlank()) return null
    return NumberFormat.getCurrencyInstance(locale).apply { currency = Currency.getInstance(currencyCode) }
        .format(value.toDouble())
}
