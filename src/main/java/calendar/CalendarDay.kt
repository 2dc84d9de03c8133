package calendar

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/**
 * One day of a calendar month: its [date], its column in the week ([position], Monday = 0),
 * whether it can be chosen, and how it belongs to the chosen range, if it does.
 */
data class CalendarDay(
    val date: LocalDate,
    val position: Int,
    val isAvailable: Boolean,
    val selectionType: CalendarSelectionType? = null,
) {
    companion object factory {

        /**
         * A day can be chosen when the activity is available on it, or when it is [lastDate], the
         * day a range ends on (no night is spent then) and not before [minEndDate]. In an open
         * range no day after [nextUnavailableDate] can be chosen, as the range would span it.
         */
        fun checkDay(
            date: LocalDate,
            availability: ImmutableList<DayAvailability>,
            minEndDate: LocalDate?,
            lastDate: LocalDate?,
            isClosed: Boolean,
            nextUnavailableDate: LocalDate?,
        ): CalendarDay {
            val available = if (date == lastDate) {
                minEndDate == null || !date.isBefore(minEndDate)
            } else {
                availability.any { it.date == date && it.isAvailable }
            }
            val beyondUnavailable = !isClosed && nextUnavailableDate != null && date.isAfter(nextUnavailableDate)
            return CalendarDay(date, date.dayOfWeek.ordinal, available && !beyondUnavailable)
        }

        /** The first day after [start] on which the activity is not available, if any. */
        fun findNextUnavailable(start: LocalDate, availability: ImmutableList<DayAvailability>): LocalDate? =
            availability.filter { it.date.isAfter(start) && !it.isAvailable }.minOfOrNull { it.date }

        /** Every day of the month, with whether it can be chosen and its place in the chosen range. */
        fun buildDays(
            year: Int,
            month: Int,
            minEndDate: LocalDate?,
            nextUnavailableDate: LocalDate?,
            isClosed: Boolean?,
            selection: List<Pair<LocalDate, CalendarSelectionType>>,
            monthDays: ImmutableList<DayAvailability>,
        ): ImmutableList<CalendarDay> =
            (1..YearMonth.of(year, month).lengthOfMonth()).map { day ->
                val date = LocalDate.of(year, month, day)
                checkDay(date, monthDays, minEndDate, null, isClosed ?: false, nextUnavailableDate)
                    .copy(selectionType = selection.firstOrNull { it.first == date }?.second)
            }.toImmutableList()
    }
}
