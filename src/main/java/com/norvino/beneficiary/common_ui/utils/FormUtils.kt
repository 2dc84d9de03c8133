package com.norvino.beneficiary.common_ui.utils

import android.content.Context
import android.view.View
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import java.util.Locale

/** Hides [view] but keeps its room. */
fun invisible(view: View) {
    view.visibility = View.INVISIBLE
}

/** Image options sized to [view] as it is laid out. */
fun sizeOf(view: View): RequestOptions = RequestOptions().override(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1))

/**
 * The postal codes of the countries the shop delivers to, as each writes them.
 */
object PostalCodeValidator {

    private val formats = mapOf(
        "FR" to ("\\d{5}" to "75001"),
        "IT" to ("\\d{5}" to "00184"),
        "ES" to ("\\d{5}" to "28001"),
        "DE" to ("\\d{5}" to "10115"),
        "BE" to ("\\d{4}" to "1000"),
        "CH" to ("\\d{4}" to "1003"),
    )

    /** A code of [locale]'s country form; any code not blank for a country without one listed. */
    fun isValid(postalCode: String, locale: Locale?): Boolean {
        val format = formats[locale?.country?.uppercase()] ?: return postalCode.isNotBlank()
        return Regex(format.first).matches(postalCode.trim())
    }

    fun errorMessage(context: Context, locale: Locale): String =
        formats[locale.country.uppercase()]?.let {
            context.getString(R.string.postal_code_invalid_format).replacePlaceholder("example", it.second)
        } ?: context.getString(R.string.postal_code_invalid)
}
