package app.voucher

import org.threeten.bp.LocalDateTime

/** The booking a voucher holds: the experience, its partner and the date. */
data class VoucherBookingRef(val activityId: String, val partnerId: String, val date: LocalDateTime)
