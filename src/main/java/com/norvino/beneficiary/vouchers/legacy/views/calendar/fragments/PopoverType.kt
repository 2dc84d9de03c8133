package com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

/**
 * The hint shown under the upsell calendar for the stay picked so far.
 */
sealed class PopoverType : Parcelable {

    /** No check-in picked yet: the caption of the calendar's colours. */
    @Parcelize
    object RangeNotSelected : PopoverType()

    /** A check-in without a check-out, shown a while after the caption. */
    @Parcelize
    object TimedCheckOutNotSelected : PopoverType()

    /** A bed-bank stay, confirmed at once. */
    @Parcelize
    object InstantlyBookable : PopoverType()

    /** The nights picked do not follow each other. */
    @Parcelize
    object RangeNotContinuous : PopoverType()

    @Parcelize
    data class RangeMinimumNotSelected(val minimumBookingDuration: Int) : PopoverType()

    @Parcelize
    data class RangeInstant(val startDate: LocalDate?, val endDate: LocalDate?) : PopoverType()

    @Parcelize
    data class RangeProvisional(val startDate: LocalDate?, val endDate: LocalDate?) : PopoverType()

    @Parcelize
    data class RangeUnavailableDate(val unavailableDates: List<DateAvailability>) : PopoverType()

    @Parcelize
    data class RangeUnavailableMultipleDates(val unavailableDates: List<DateAvailability>) : PopoverType()

    /** An unavailable day was tapped: shown a while, then the caption again. */
    @Parcelize
    data class TimedUnavailableDate(val unavailableDates: List<DateAvailability>) : PopoverType()
}
