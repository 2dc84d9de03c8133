package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.api.model.BookingDetails
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.functions.Function
import org.threeten.bp.LocalDateTime

/**
 * Error fallback that turns any Throwable into BookingDetails holding only the given start date,
 * so the stream continues instead of failing.
 */
internal class BookingDetailsErrorHandler(private val voucherCode: String, private val date: LocalDateTime) : Function<Throwable, BookingDetails> {

    override fun apply(t: Throwable): BookingDetails {
        // Ignore errors from loading booking details and fall back to details holding only the
        // start date.
        Log.e("BoxesActions", "box($voucherCode) had a problem retrieving the booking details " +
                "startDate($date)", t)
        return BookingDetails(date)
    }
}
