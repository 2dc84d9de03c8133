/*
 * Flattens the selected activity, the chosen voucher and an optional availability into one
 * TicketDetails value for analytics.
 */
package mapper

import app.checkout2.ActivityListing
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import kx.Price2
import vouchers.GetSelectedVoucherUseCase

/** What analytics records of the activity booked: the ticket. */
object DetailsMapper {

    /**
     * The availability is null without an availability or without a day status; otherwise it is
     * the day status's name.
     */
    fun toTicketDetails(
        activity: ActivityListing.SelectedActivity,
        voucher: GetSelectedVoucherUseCase.SelectedVoucher,
        dateAvailability: DateAvailability?
    ) = TicketDetails(activity.activityId, activity.product.id, voucher.voucherCode, activity.title, activity.price,
        dateAvailability?.dayStatus?.name)

    /**
     * Both ids come from the activity and its product; only voucherCode comes from the voucher.
     */
    data class TicketDetails(
        val activityId: String,
        val productId: String,
        val voucherCode: String,
        val title: String,
        val price: Price2,
        val availability: String?
    )
}
