package text

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** The text with its links (`[label](url)` or `<a href>`) and bold (`**x**`) as spans. */
fun String.markdownToSpanned(): Spanned =
    HtmlCompat.fromHtml(
        replace(Regex("\\[([^]]+)]\\(([^)]+)\\)"), "<a href=\"$2\">$1</a>")
            .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>"),
        HtmlCompat.FROM_HTML_MODE_LEGACY
    )
