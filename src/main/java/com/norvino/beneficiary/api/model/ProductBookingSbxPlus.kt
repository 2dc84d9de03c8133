package com.norvino.beneficiary.api.model

/**
 * The Plus product booked, with its own price.
 */
data class ProductBookingSbxPlus(val label: String, val price: Price)
