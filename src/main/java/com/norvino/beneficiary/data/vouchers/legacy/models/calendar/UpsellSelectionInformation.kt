package com.norvino.beneficiary.data.vouchers.legacy.models.calendar

import android.os.Parcelable
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

/**
 * A stay being chosen in the upsell date picker: the activity of the voucher's box, the nights the
 * box includes ([bookingInformation]), the availability and price of each night, and the check-in
 * and check-out picked so far. Nights after the included ones are extra nights, paid at their
 * price, as is the [plusPrice] supplement of a Plus activity.
 */
@Parcelize
data class UpsellSelectionInformation(
    val voucherId: String,
    val productId: String,
    val activityId: String,
    val activityName: String,
    val peopleNumber: String,
    val bookingInformation: BookingInformation,
    val lastDayAvailableToBook: LocalDate,
    val areExtraNightsEnabled: Boolean = true,
    val bedBank: Boolean = false,
    val maxExtraNights: Int = 0,
    val instantBooking: Boolean = false,
    val selectedStart: LocalDate? = null,
    val selectedEnd: LocalDate? = null,
    val availabilities: List<DateAvailability> = emptyList(),
    val nightPrices: Map<LocalDate, Float> = emptyMap(),
    val plusPrice: LocalPrice = LocalPrice()
) : Parcelable {

    /** A bed-bank stay: booked by its start date only, at the rate's nights. */
    fun isBedBankActivity(): Boolean = bedBank

    /** [duration] is the number of nights the box includes. */
    @Parcelize
    data class BookingInformation(val duration: Int?) : Parcelable
}
