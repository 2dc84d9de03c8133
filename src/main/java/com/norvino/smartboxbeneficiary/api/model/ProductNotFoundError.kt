/*
 * Pairs a code with a message, both required non-null strings.
 */
package com.norvino.smartboxbeneficiary.api.model

data class ProductNotFoundError(
  val code: String,
  val message: String)
