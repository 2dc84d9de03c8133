package model

import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

/**
 * A range of days from [start] to [end], both included. A closed range is one whose nights are
 * fixed (the end follows from the start); an open one may be stretched by the user.
 */
data class SearchDates(
    val start: LocalDate,
    val end: LocalDate,
    val isClosed: Boolean = false,
) {
    val isOpen: Boolean get() = !isClosed

    /** Every day of the range, in order. */
    val dates: List<LocalDate>
        get() = generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }.toList()

    /** True when the range spans at least [nights] nights. */
    fun isAtLeast(nights: Int): Boolean = ChronoUnit.DAYS.between(start, end) >= nights
}
