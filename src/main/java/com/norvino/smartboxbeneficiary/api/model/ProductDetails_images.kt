/*
 * Wraps one optional box Image, which defaults to null when absent.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductDetails_images(
  val box : Image? = null
)
