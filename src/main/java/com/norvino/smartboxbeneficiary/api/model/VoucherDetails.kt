/*
 * Voucher id, status and expiration date-time, with optional product details that default to null.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDateTime

data class VoucherDetails(
    val id: String,
    val status: Status,
    val expirationDate: LocalDateTime,
    val product: ProductDetails? = null
) {
    /**
     * Each constant carries its lowercase text in value, separate from the constant's own name.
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
