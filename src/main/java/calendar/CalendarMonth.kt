package calendar

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import com.norvino.beneficiary.core.utils.or
import com.norvino.beneficiary.core.utils.orZero
import model.SearchDates
import org.threeten.bp.LocalDate

/**
 * Represent one month structure with its details to properly display it
 *
 * It contains data to properly provide information about the current month, year and days overview
 *
 * @param year is the year associated to the [CalendarMonth]
 * @param month is the month associated to the [CalendarMonth] with January = 1 and December = 12
 * @param days is a list of [CalendarDay] to fully describe each of the respective day with data like their position, possible interaction and full context where they are present
 */
data class CalendarMonth(
    val year: Int,
    val month: Int,
    val days: ImmutableList<CalendarDay>
) {
    /**
     * Declared as "factory", so callers reach these helpers as CalendarMonth.factory, the same way
     * CalendarDay.factory is used below.
     */
    companion object factory {

        /**
         * Check if all days in the range is available
         *
         * @param dateRange The range of dates to check
         * @param availability A list of all days user could choose
         * @param includedNights  Number of nights included in the [dateRange] range
         * @param nextUnavailableDate First unavailable date in [availability] range, or null if the entire range is available
         * @param minEndDate If defined, the minimum end date chosen by the user
         * @param lastDate The check result for each date in the range won't ability consider the check on [lastDate]
         *  If a range is already selected, then this value won't be defined
         *
         **/
        private fun allDaysAvailable(
            dateRange: SearchDates,
            availability: ImmutableList<DayAvailability>,
            includedNights: Int?,
            nextUnavailableDate: LocalDate?,
            minEndDate: LocalDate?,
            lastDate: LocalDate?
        ): Boolean {
            // A closed range is checked over start through start.plusDays(includedNights) rather than
            // its own end, while an open range is checked over all of its dates.
            val datesInRange = getRangeDates(dateRange, includedNights)
            // all() on an empty list returns true, so a range that yields no dates counts as
            // available.
            return datesInRange.all {
                // Each date goes through the same checkDay used for the grid, so the range is
                // valid only if no single day in it would be shown unavailable.
                CalendarDay.factory.checkDay(
                    it, // Day to check
                    availability, // Usual availability param
                    minEndDate, // Usual minEndDate param
                    lastDate, // Usual lastDate param
                    dateRange.isClosed, // Follow up with closed behavior
                    nextUnavailableDate // Next unavailable date to avoid non-order friendly date range
                ).isAvailable
            }
        }

        /**
         * Returns a [SearchDates] from [start] to [start] + [includedNights].
         * @param start start date of the range
         * @param includedNights include nights for the date range
         */
        private fun nightsRange(
            start: LocalDate,
            includedNights: Int?
        ) = SearchDates(start, start.plusDays(includedNights?.toLong().or(0)))

        /**
         * Parse the [SearchDates] to return a list with all the dates included in the range between [SearchDates.start] and [SearchDates.end]
         **/
        private fun getRangeDates(
            dateRange: SearchDates,
            includedNights: Int?
        ) = when (dateRange.isClosed) {
            // A null includedNights passes 0 to plusDays in nightsRange.
            true -> nightsRange(dateRange.start, includedNights).dates
            false -> dateRange.dates
        }

        /**
         * Compose the list of all months associated with their respective information to be shown
         * Also handle transform about processed data to [CalendarMonth] for the UI part
         *
         * @param range The displayable range for the current calendar
         * @param choice The selected range when handling a true giverange
         * @param availability Availability for all days passed as parameter
         */
        fun buildMonths(
            range: SearchDates,
            choice: SearchDates?,
            includedNights: Int?,
            availability: ImmutableList<DayAvailability>
        ): ImmutableList<CalendarMonth> {

            // List of months to be processed and building
            val months = mutableListOf<CalendarMonth>()

            // Utils to know what to draw, respect by month and year
            val startYear = range.start.year
            // If range.start falls in a later year than range.end, startYear..endYear is empty and
            // no months are built.
            val endYear = range.end.year
            val startMonth = range.start.monthValue
            val endMonth = range.end.monthValue

            // Scanning from start year to end year selected, month by month
            val nextUnavailableDate = choice?.let { CalendarDay.factory.findNextUnavailable(it.start, availability) }
            // Null when there is no choice; a null includedNights passes 0 to plusDays.
            val minEndDate = choice?.start?.plusDays(includedNights.orZero.toLong())
            (startYear..endYear).forEach { year ->

                val monthRange = when {

                    // Same year to process
                    startYear == endYear -> startMonth..endMonth

                    // First year to process
                    year == startYear -> startMonth..12

                    // Last year to process
                    year == endYear -> 1..endMonth

                    // One or more years to process in between
                    else -> 1..12
                }

                // Example: start month 11 of year Y and end month 2 of year Y+2 gives 11..12, then
                // 1..12, then 1..2, which is 16 months. In the same-year case, a start month after
                // the end month gives an empty range.
                monthRange.forEach { month ->
                    // To handle day status as selection and availability consideration, we need pre-calculated year and month data
                    val state = choice?.let {
                        // This uses only choice and values computed before the loop, so every
                        // month gets the same list. The range end is passed as lastDate only while
                        // the choice is open. With no choice, the list is empty and no day gets a
                        // selection type.
                        CalendarSelectionType.getSelectionTypes(
                            it,
                            includedNights,
                            factory.allDaysAvailable(it, availability, includedNights, nextUnavailableDate, minEndDate, if (it.isOpen) it.end else null)
                        )
                    } ?: listOf()

                    // Only entries dated in this year and month reach buildDays, so availability
                    // outside the displayed range is never used.
                    val monthDays = availability.filter { it.date.year == year && it.date.monthValue == month }.toImmutableList()

                    // Months are appended by ascending year, then ascending month, which is the
                    // order they are returned in.
                    months += CalendarMonth(
                        year = year,
                        month = month,
                        days = CalendarDay.factory.buildDays(
                            year,
                            month,
                            minEndDate,
                            nextUnavailableDate,
                            choice?.isClosed,
                            state,
                            monthDays)
                    )
                }
            }

            return months.toImmutableList()
        }
    }
}
