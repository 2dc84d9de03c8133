package utils

import org.threeten.bp.LocalDate
import helpers.nightsBetween

object DateUtils {

    /** The days from [start] to [end], e.g. 3 from the 10th to the 13th (negative when end is before). */
    fun daysBetween(start: LocalDate, end: LocalDate): Int = start.nightsBetween(end)
}
