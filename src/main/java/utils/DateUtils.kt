package utils

import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

object DateUtils {

    /** The days from [start] to [end], e.g. 3 from the 10th to the 13th (negative when end is before). */
    fun daysBetween(start: LocalDate, end: LocalDate): Int = ChronoUnit.DAYS.between(start, end).toInt()
}
