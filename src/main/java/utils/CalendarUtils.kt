package utils

import org.threeten.bp.LocalDateTime
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.ChronoUnit

object CalendarUtils {

    /** Whole months from [from]'s month to [to]'s month; days and times are ignored. */
    fun monthsBetween(from: LocalDateTime, to: LocalDateTime): Int =
        ChronoUnit.MONTHS.between(YearMonth.from(from), YearMonth.from(to)).toInt()

    /** Whether both dates fall in the same month, so the stay shows on one month of the calendar. */
    fun isInRange(start: LocalDateTime, end: LocalDateTime): Boolean = YearMonth.from(start) == YearMonth.from(end)
}
