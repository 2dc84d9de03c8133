/*
 * Builds the analytics record of a chosen booking from the selected activity, the selected voucher
 * and the activity's availability.
 */
package selection

import app.checkout2.ActivityListing
import vouchers.GetSelectedVoucherUseCase

/** The booking chosen, as analytics records it: the activity, the voucher and its availability. */
object BookingSelectionFactory {

    /**
     * availableDays counts the days whose status is not UNAVAILABLE: of 5 days with 2 unavailable
     * it is 3. It is null when the availability or its items are null.
     */
    fun create(
        activity: ActivityListing.SelectedActivity,
        voucher: GetSelectedVoucherUseCase.SelectedVoucher,
        availability: ActivityListing.Availability?
    ) = BookingSelection(activity.activityId, activity.experienceId, voucher.voucherCode,
        availability?.items?.count { it.dayStatus != com.norvino.smartboxbeneficiary.state.states.DateAvailability.Status.UNAVAILABLE })

    data class BookingSelection(
        val activityId: String,
        val experienceId: String,
        val voucherCode: String,
        val availableDays: Int?
    )
}
