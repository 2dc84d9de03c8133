package utils

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

object DateFormatUtils {

    /** A date that ends a sentence, with its year: "12 March 2026". */
    fun formatDate(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("d MMMM yyyy"))

    /** A date that another follows, without its year: "12 March". */
    fun formatLeadingDate(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("d MMMM"))
}
