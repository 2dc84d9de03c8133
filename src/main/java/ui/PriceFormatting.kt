package ui

import android.widget.TextView
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders

/** The text with each `{key}` replaced by its value, e.g. "Step {step} of {total_steps}". */
fun String.format(vararg values: Pair<String, String>): String = replacePlaceholders(*values)

/** Shows [price] in this view as [binder] writes it; without a price the view keeps its text. */
fun <T> TextView.setPrice(price: T?, binder: (TextView, T) -> Unit) {
    price?.let { binder(this, it) }
}
