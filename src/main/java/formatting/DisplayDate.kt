package formatting

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** A "yyyy-MM-dd" date as the user's locale writes it ("31 déc. 2027"); null for another text. */
fun String.toDisplayDate(locale: Locale = Locale.getDefault()): String? =
    runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false }.parse(this) }.getOrNull()
        ?.let { DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(it) }
