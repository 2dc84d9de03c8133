package params

import app.checkout2.CheckoutDetailsData
import mapper.DetailsMapper
import java.util.Locale

/** What analytics records when the guest's details of an upsell booking are confirmed. */
data class UpsellBookingParams(
    val voucherCode: String,
    val details: CheckoutDetailsData?,
    val isUpsell: Boolean,
    val shareInformation: Boolean,
    val locale: Locale?,
    val ticketDetails: DetailsMapper.TicketDetails?
)
