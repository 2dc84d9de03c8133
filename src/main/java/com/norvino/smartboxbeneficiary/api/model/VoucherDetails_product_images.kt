/*
 * Pairs an optional box image with an optional cover image.
 */
package com.norvino.smartboxbeneficiary.api.model

data class VoucherDetails_product_images(
    val box: Image? = null,
    val cover: Image? = null
)
