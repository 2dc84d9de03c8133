/*
 * Pairs an amount, held as a Float, with a currency code string.
 */
package com.norvino.smartboxbeneficiary.api.model

data class Price (
    val amount: Float,
    val currencyCode: String
)
