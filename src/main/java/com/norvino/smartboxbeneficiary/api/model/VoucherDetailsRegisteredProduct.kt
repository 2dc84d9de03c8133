/*
 * Product summary whose id and isReservable must be passed, though both may be null.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherDetailsRegisteredProduct(
  val id: String?,
  val isReservable: Boolean?,
  val name: String? = null,
  val images: Array<Image>? = null,
  val description: String? = null)
