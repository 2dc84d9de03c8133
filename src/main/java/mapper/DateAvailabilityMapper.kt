package mapper

import kx.SearchDates

/** The stay as analytics names it: its first day and its number of nights, e.g. "2026-12-20/3". */
object DateAvailabilityMapper {

    fun toDateAvailability(dates: SearchDates, duration: Float?): String =
        "${dates.startDate}/${duration?.toInt() ?: (dates.endDate.toEpochDay() - dates.startDate.toEpochDay())}"
}
