package app.common.util

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/** Dates as text. */
object DateFormatter {
    fun format(date: LocalDate, pattern: String): String = date.format(DateTimeFormatter.ofPattern(pattern))
}
