/*
 * Formats booking dates for display and analytics, using patterns in
 * LanguageManager.selectedLocale. The range text is built only when both the details and their
 * start date are present; otherwise the result is an empty string.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import android.content.Context
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.PrettyDate
import java.util.Date
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

private const val ONE_DAY = 1L

fun BoxBookingDetails?.formattedStartToEndDates(context: Context): String {
    return multipleLet(this, this?.startDate) { bookingDetails, startDate ->
        val formatter = DateTimeFormatter.ofPattern("dd MMM", LanguageManager.selectedLocale)
        // Compares against LocalDate.now() in the device's default zone, so a start date one day
        // ahead gets the tomorrow string.
        val day = when {
            startDate.toLocalDate() == LocalDate.now() -> context.getString(R.string.today)

            startDate.toLocalDate() == LocalDate.now().minusDays(ONE_DAY) -> context.getString(R.string.yesterday)

            startDate.toLocalDate() == LocalDate.now().plusDays(ONE_DAY) -> context.getString(R.string.tomorrow)

            // Any other past or future date
            else -> {
                // Treats the LocalDateTime as UTC to get epoch millis for PrettyDate. For example,
                // a start date three days out is described by PrettyDate rather than by a fixed
                // label.
                val instant = startDate.toInstant(ZoneOffset.UTC)
                val now = Date(instant.toEpochMilli())
                PrettyDate().format(now)
            }
        }

        // Produces "label · dd MMM", and appends " - dd MMM" only when endDate is non-null.
        var dateStrings = "$day · ${startDate.format(formatter)}"
        bookingDetails.endDate?.let {
            dateStrings += " - ${it.format(formatter)}"
        }
        dateStrings
    } ?: ""
}

fun BoxBookingDetails.getFormattedStartDate(): String {
    val formatter = DateTimeFormatter.ofPattern("EEEE dd MMM", LanguageManager.selectedLocale)
    return startDate.format(formatter)
}

fun BoxBookingDetails.getFormattedEndDate(): String? {
    val formatter = DateTimeFormatter.ofPattern("EEEE dd MMM", LanguageManager.selectedLocale)
    return endDate?.format(formatter)
}

/**
 * Falls back to "unknown" when the details or their raw status are null.
 */
fun BoxBookingDetails?.toAnalyticsName(): String {
    return this?.bookingRawStatus ?: "unknown"
}
