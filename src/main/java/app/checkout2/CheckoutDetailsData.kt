/*
 * Bundles one checkout's activity, voucher, form data, dates and price, and derives an end date
 * and a free-of-charge flag from them.
 */
package app.checkout2

import kx.Price2
import kx.SearchDates
import oy.MapActivity
import app.checkout2.ActivityListing

data class CheckoutDetailsData(
    val detailedActivity: ActivityListing.SelectedActivity,
    val voucher: MapActivity,
    val userInfo: FormData,
    val bookingDateRange: SearchDates,
    val additionalRequirements: String? = null,
    val totalPrice: Price2,
    val includedNights: Int,
    val extraNights: Int,
) {
    /**
     * Holds the first option's duration, or 0 when there are no options; toDate adds it as whole
     * days, so 2.7 becomes 2.
     */
    val discountAmount: Float =
        detailedActivity.options.firstOrNull()?.let {
            it.duration
        } ?: 0.0f

    fun toDate() = bookingDateRange.startDate.plusDays(discountAmount.toLong())

    fun isFreeOfCharge(): Boolean {
        return totalPrice.isFree
    }
}
