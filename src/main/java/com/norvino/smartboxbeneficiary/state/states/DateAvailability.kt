/*
 * Parcelable availability of one date, split into dayStatus and stayStatus; it is the value type
 * of CurrentActivityBooking.bookingAvailability, whose keys are dates.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

@Parcelize
data class DateAvailability(
    val date: LocalDate,
    val dayStatus: Status,
    val stayStatus: Status
): Parcelable {
    enum class Status { PROVISIONAL, AVAILABLE, UNAVAILABLE, UNKNOWN }
}
