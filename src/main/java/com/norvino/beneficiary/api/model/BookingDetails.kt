package com.norvino.beneficiary.api.model

import org.threeten.bp.LocalDateTime

/**
 * The booking that a voucher holds, as the newer voucher API gives it: its stay and its status
 * ("pendingPayment" until a paid order is paid, then "confirmed").
 */
data class BookingDetails(
    val isCancellable: Boolean,
    val dateFrom: LocalDateTime,
    val dateTo: LocalDateTime? = null,
    val status: String? = null,
    val cancellableUntilDate: LocalDateTime? = null
)
