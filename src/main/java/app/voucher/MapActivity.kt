package app.voucher

import org.threeten.bp.LocalDateTime

/** A voucher registered to the account: its state, its dates, its box and its booking, if any. */
data class MapActivity(
    val id: String,
    val confirmationCode: String?,
    val status: VoucherState,
    val expirationDate: LocalDateTime?,
    val gracePeriodEndDate: LocalDateTime?,
    val isBooked: Boolean,
    val isRedeemed: Boolean,
    val isInvoiced: Boolean,
    val bookingUrl: String?,
    val exchangeUrl: String?,
    val product: ActivityLocation?,
    val booking: VoucherBookingRef?
)
