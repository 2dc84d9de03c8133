package extensions

import android.widget.TextView
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import java.util.Locale

/** The text with each `{key}` replaced by its value, e.g. "Step {step} of {total_steps}". */
fun String.format(vararg values: Pair<String, String>): String = replacePlaceholders(*values)

/** The country's name for its ISO code, in the device's language: "France" for "FR". */
fun String.formatCountry(): String = Locale("", this).displayCountry.ifEmpty { this }

/** Shows [price] in this view as [binder] writes it; without a price the view keeps its text. */
fun TextView.bindPrice(price: String?, binder: (TextView, String) -> Unit) {
    price?.let { binder(this, it) }
}
