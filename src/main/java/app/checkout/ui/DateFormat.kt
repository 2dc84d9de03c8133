package app.checkout.ui

import app.checkout2.CheckoutDetailsData
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

/**
 * Formats the start date of the booking date range.
 * @return The formatted date, or an empty string. The device's default locale is used when
 * [locale] is null.
 */
fun CheckoutDetailsData.formatFirstDayDate(locale: Locale?): String {
    // Full weekday, two-digit day and short month, e.g. "Tuesday 05 Mar" in an English locale.
    val formatter = DateTimeFormatter.ofPattern("EEEE dd MMM", locale ?: Locale.getDefault())
    return bookingDateRange.startDate.format(formatter) ?: ""
}

/**
 * Formats the end date of the booking date range.
 * @return The formatted date, or an empty string. The device's default locale is used when
 * [locale] is null.
 */
fun CheckoutDetailsData.formatSecondDayDate(locale: Locale?): String {
    // Same pattern as the start date, so both ends of the range read alike.
    val formatter = DateTimeFormatter.ofPattern("EEEE dd MMM", locale ?: Locale.getDefault())
    return bookingDateRange.endDate.format(formatter) ?: ""
}
