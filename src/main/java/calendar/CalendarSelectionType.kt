package calendar

import android.util.Log
import model.SearchDates
import org.threeten.bp.LocalDate
import util.ifTrue
import util.orElse

/**
 * Represent all the possible status for a date
 *
 */
enum class CalendarSelectionType {
    /** Selected start date of a range on a closed calendar OR a selected start date of a range on an open calendar - available */
    SELECTED_START,

    /** Selected start date of a range on a closed calendar OR a selected start date of a range on an open calendar - not available*/
    SELECTED_START_INVALID,

    /** Selected date between (start, end) and outside the "included dates" range - available */
    SELECTED_EXTRA_NIGHT,

    /** Selected date between (start, end) and outside the "included dates" range - not available */
    SELECTED_EXTRA_NIGHT_INVALID,

    /** Selected include date */
    SELECTED_INCLUDED,

    /** Selected include date - not available */
    SELECTED_INCLUDED_INVALID,

    /** Selected end date of a range */
    SELECTED_END,

    /** Selected end date of a range - disabled*/
    SELECTED_END_INVALID,

    /** Date following the start of a closed range within the included nights - available */
    DAY_PREDICTED,

    /** Date following the start of a closed range within the included nights - not available */
    DAY_PREDICTED_INVALID;

    /**
     * Only getSelectionTypes is public; it chooses the open or closed variant from
     * dateRange.isClosed.
     */
    companion object {

        private const val TAG = "CalendarSelectionType"

        /**
         * Converts a an open [dateRange] to a list of pairs associating each date to its [CalendarSelectionType]
         *
         * @param dateRange The date range with an open end. An exception will be thrown if the end date of the range is not the same as the start date
         * @param includedNights Number of day in the date range to be included
         * @param isSelectedRangeValid Will set the return type to valid is true
         */
        private fun getSelectionTypesForOpenRange(
            dateRange:SearchDates,
            includedNights: Int?,
            isSelectedRangeValid: Boolean,
        ): List<Pair<LocalDate, CalendarSelectionType>> {

            // require throws IllegalArgumentException when the range is not open.
            require(dateRange.isOpen) { Log.e(TAG, "dateRange cannot be open ") }

            val datesSelectionType = mutableListOf<Pair<LocalDate, CalendarSelectionType>>()
            val startDate = dateRange.start
            val endDate = dateRange.end

            // Range of the included nights, starting from the start date
            val includedRange = dateRange.start..dateRange.start.plusDays(includedNights?.toLong().orElse(1) - 1)
            val selectedRange = dateRange.dates
            // Start is tested before end, so a date equal to both is tagged as a start.
            // includedRange ends at start.plusDays(nights - 1); 3 nights gives start..start.plusDays(2), and
            // null gives start..start.plusDays(0). With null includedNights, no date becomes an extra
            // night, so every middle date is included.
            selectedRange.forEach { date ->
                datesSelectionType.add(
                        date to
                        when {
                            // Each outcome picks the valid or invalid variant from the same
                            // isSelectedRangeValid flag, so one unavailable day marks the whole
                            // range invalid.
                            date == startDate -> isSelectedRangeValid.ifTrue(SELECTED_START).orElse(SELECTED_START_INVALID)
                            date == endDate -> isSelectedRangeValid.ifTrue(SELECTED_END).orElse(SELECTED_END_INVALID)
                            // Has "extra nights" functionality and date is out of included range => SELECTED_EXTRA_NIGHT
                            includedNights != null && !includedRange.contains(date) -> isSelectedRangeValid.ifTrue(SELECTED_EXTRA_NIGHT).orElse(SELECTED_EXTRA_NIGHT_INVALID)
                            else -> isSelectedRangeValid.ifTrue(SELECTED_INCLUDED).orElse(SELECTED_INCLUDED_INVALID)
                        }
                )
            }
            return datesSelectionType
        }

        /**
         * Converts a closed [dateRange] to a list of pairs associating each date to its [CalendarSelectionType]
         *
         * @param dateRange The date range with a closed date end. An exception will be thrown if the end date of the range is the same as the start date
         * @param includedNights Number of day in the date range to be included
         */
        private fun getSelectionTypesForClosedRange(
            dateRange: SearchDates,
            includedNights: Int?,
            isSelectedRangeValid: Boolean
        ): List<Pair<LocalDate, CalendarSelectionType>> {

            //If the dateRange is open it must be handled by getSelectionTypesForOpenRange
            require(dateRange.isClosed) { Log.e(TAG, "Called getSelectionTypesForClosedDateRange() on a closed date range") }

            // The start comes first, then start.plusDays(1) up to start.plusDays(nights) as predicted days; 2
            // nights gives three entries. A null, zero or negative count leaves only the start.
            val datesSelectionType = mutableListOf<Pair<LocalDate, CalendarSelectionType>>()
            datesSelectionType.add(dateRange.start to if (isSelectedRangeValid) SELECTED_START else SELECTED_START_INVALID)

            includedNights?.let { nights ->
                repeat(nights) { index ->
                    datesSelectionType.add(
                            dateRange.start.plusDays(index + 1L) to
                            if (isSelectedRangeValid) DAY_PREDICTED else DAY_PREDICTED_INVALID
                    )
                }
            }

            return datesSelectionType
        }

        /**
         * Converts a date range to a list of pairs associating each date to its [CalendarSelectionType]
         *
         * @param dateRange The date range to be converted.
         * @param includedNights Nights included int he calendar configuration
         * @param isSelectedRangeValid If the selected range (the dateRange parameter) is available.
         */
        fun getSelectionTypes(
            dateRange:SearchDates,
            includedNights: Int?,
            isSelectedRangeValid:Boolean
        ): List<Pair<LocalDate, CalendarSelectionType>> = when {
            // Any range whose isClosed is false takes the open branch, whose require also needs
            // isOpen to be true.
            dateRange.isClosed -> getSelectionTypesForClosedRange(dateRange,includedNights,isSelectedRangeValid)
            else -> getSelectionTypesForOpenRange(dateRange,includedNights,isSelectedRangeValid)
        }
    }
}
