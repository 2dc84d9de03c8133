/*
 * An amount of money with its currency, compared by value.
 */
package com.norvino.beneficiary.domain.legacy.model

data class PriceLegacy(
    val amount: Double,
    val currency: String
)
