/*
 * Holds a voucher's product data, where only id is required and every other field defaults to null
 * when absent.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherDetailsProduct(
  val id: String,
  val name: String? = null,
  val description: String? = null,
  val isReservable: Boolean? = null,
  val isMixed: Boolean? = null,
  val isExchangeOnly: Boolean? = null,
  val customType: String? = null,
  val images: Array<Image>? = null,
  val universe: Universe? = null,
  val countries: Array<Country>? = null,
  val partnerId: String? = null
)
