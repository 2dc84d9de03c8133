/*
 * Product record; every field defaults to null, and equality compares images by reference.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherDetailsRegistered_product(
    val id: String? = null,
    val name: String? = null,
    val images: Array<Image>? = null,
    val description: String? = null,
    val isReservable: Boolean? = null,
)
