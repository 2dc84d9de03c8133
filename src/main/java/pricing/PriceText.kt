package pricing

import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import formatters.toFormattedPrice
import java.util.Locale

/** A price as the locale writes it, e.g. "€89.00". */
object PriceText {
    fun format(price: LocalPrice, locale: Locale): String = price.toFormattedPrice(locale).orEmpty()
}
