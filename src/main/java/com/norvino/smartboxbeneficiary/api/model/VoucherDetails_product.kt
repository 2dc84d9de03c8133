/*
 * Nullable product record; each images entry pairs box and cover pictures, compared by array
 * reference.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherDetails_product(
    val id: String? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val peopleNumber: String? = null,
    val isReservable: Boolean? = null,
    val images: Array<VoucherDetails_product_images>? = null
)
