package com.norvino.beneficiary.api.model

import com.norvino.smartboxbeneficiary.api.model.Country
import com.norvino.smartboxbeneficiary.api.model.Price

/**
 * The Plus product booked, with its own price.
 */
data class ProductBookingSbxPlus(val label: String, val price: Price)
