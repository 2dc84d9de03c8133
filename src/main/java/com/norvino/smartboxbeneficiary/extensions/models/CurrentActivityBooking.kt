/*
 * Formats the selected date and a derived end date as weekday, day and short month in the selected
 * locale, giving an empty string when no date is selected.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.system.LanguageManager
import org.threeten.bp.format.DateTimeFormatter

fun CurrentActivityBooking.getFormattedStartDate(): String {
    val formatter = DateTimeFormatter.ofPattern("EEEE dd MMM", LanguageManager.selectedLocale)
    return selectedDate?.format(formatter) ?: ""
}

fun CurrentActivityBooking.getFormattedEndDate(): String {
    val formatter = DateTimeFormatter.ofPattern("EEEE dd MMM", LanguageManager.selectedLocale)
    // A zero duration counts as one day, so the end is never the start day itself. For example, a
    // duration of 3 gives the selected date plus three days.
    val duration = if (bookingDuration == 0) 1L else bookingDuration.toLong()

    return selectedDate?.plusDays(duration)?.format(formatter) ?: ""
}
