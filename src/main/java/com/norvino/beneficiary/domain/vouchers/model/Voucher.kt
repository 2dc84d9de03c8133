package com.norvino.beneficiary.domain.vouchers.model

import org.threeten.bp.LocalDateTime

/**
 * A voucher as the vouchers list shows it: its number, its box (product) and until when it is
 * valid; [audience] says to whom it belongs.
 */
class Voucher(
    val id: String,
    val name: String?,
    val productId: String?,
    val expirationDate: LocalDateTime,
    private val audience: Audience,
) {
    fun audience() = audience

    enum class Audience {
        /** Registered to the logged-in account. */
        REGISTERED
    }
}
