package utils

import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import java.util.Locale

/**
 * Fills the `{key}` placeholders of a text (keys match ignoring case), as the program's
 * `String.replacePlaceholder` does.
 */
object PlaceholderUtils {

    fun replacePlaceholder(text: String, key: String, value: String): String =
        text.replacePlaceholder(key, value)

    /** Pairs are applied in order, so a value that holds a later key is filled too. */
    fun replacePlaceholders(text: String, vararg values: Pair<String, String>): String =
        values.fold(text) { result, (key, value) -> result.replacePlaceholder(key, value) }

    fun replace(text: String, vararg values: Pair<String, String>): String = replacePlaceholders(text, *values)

    fun fill(text: String, vararg values: Pair<String, String>): String = replacePlaceholders(text, *values)

    /**
     * Fills one occurrence a pair, first to last, so a key that stands several times takes the
     * values in turn: "{d}, {d}" with d to "1", d to "2" gives "1, 2".
     */
    fun replacePlaceholdersInOrder(text: String, vararg values: Pair<String, String>): String =
        values.fold(text) { result, (key, value) ->
            val start = result.indexOf("{$key}", ignoreCase = true)
            if (start < 0) result else result.replaceRange(start, start + key.length + 2, value)
        }

    /** The name of the country with the given ISO code, in the device's language. */
    fun toDisplayCountry(countryCode: String): String =
        Locale("", countryCode).displayCountry.ifEmpty { countryCode }
}
