/*
 * Models a registered voucher: id, status, expiration date and the booked, redeemed and invoiced
 * flags are required, while the product, codes, URLs, booking and grace-period end may be null.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDateTime

data class VoucherDetailsRegistered(
  val id: String,
  val status: Status,
  val expirationDate: LocalDateTime,
  val isBooked: Boolean,
  val isRedeemed: Boolean,
  val isInvoiced: Boolean,
  val product: VoucherDetailsProduct? = null,
  val confirmationCode: String? = null,
  val bookingUrl: String? = null,
  val exchangeUrl: String? = null,
  val booking: VoucherDetailsBooking? = null,
  val gracePeriodEndDate: LocalDateTime? = null
) {

  /**
   * Each constant carries its lowercase string form in value, such as BURN with "burn".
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
