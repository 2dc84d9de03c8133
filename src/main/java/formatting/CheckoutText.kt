package formatting

import android.widget.TextView
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/** Shows [price] in [view] as [binder] writes it; without a price the view keeps its text. */
fun <T> bindPriceText(view: TextView, price: T?, binder: (TextView, T) -> Unit) {
    price?.let { binder(view, it) }
}

/**
 * The end of the free cancellation of a stay starting on [date]: the day before, at midnight,
 * whatever share ([refundRatio]) the cancellation refunds.
 */
@Suppress("UNUSED_PARAMETER")
fun toActivityDateTime(date: LocalDate, refundRatio: Float): LocalDateTime = date.minusDays(1).atStartOfDay()

/** The moment as the locale writes a day and hour, e.g. "19 December 2026 00:00"; null without one. */
fun formatDate(dateTime: LocalDateTime?, locale: Locale?): String? =
    dateTime?.format(DateTimeFormatter.ofPattern("d MMMM yyyy HH:mm", locale ?: Locale.getDefault()))

/** The text as shown: its HTML tags (bold, links) as spans. */
fun String.toDisplayText(): android.text.Spanned =
    androidx.core.text.HtmlCompat.fromHtml(this, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)
