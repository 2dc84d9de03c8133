package extensions

import android.widget.TextView
import formatting.bindPriceText
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import utils.PlaceholderUtils

/** The text with each `{key}` replaced by its value, e.g. "Step {step} of {total_steps}". */
fun String.format(vararg values: Pair<String, String>): String = replacePlaceholders(*values)

/** The country's name for its ISO code, in the device's language: "France" for "FR". */
fun String.formatCountry(): String = PlaceholderUtils.toDisplayCountry(this)

/** Shows [price] in this view as [binder] writes it; without a price the view keeps its text. */
fun <T> TextView.bindPrice(price: T?, binder: (TextView, T) -> Unit) = bindPriceText(this, price, binder)
