/*
 * Same shape as VoucherDetails, but the optional product is a VoucherDetailsProduct, null by
 * default.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDateTime

data class VoucherDetailsAuthentication(
    val id: String,
    val status: Status,
    val expirationDate: LocalDateTime,
    val product: VoucherDetailsProduct? = null
) {
    /**
     * A separate enum type from VoucherDetails.Status, though its constants and texts match one
     * for one.
     */
    enum class Status(val value: String) {
        GENERATE("generate"),
        ACTIVATE("activate"),
        SUSPEND("suspend"),
        REFUND("refund"),
        EXPIRE("expire"),
        BURN("burn")
    }
}
