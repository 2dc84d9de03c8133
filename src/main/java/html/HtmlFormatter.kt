package html

import android.text.Spanned
import androidx.core.text.HtmlCompat

object HtmlFormatter {
    /**
     * [flags] are Html's FROM_HTML_* flags (0 is the legacy mode).
     */
    fun fromHtml(html: String, flags: Int): Spanned = HtmlCompat.fromHtml(html, flags)
}
