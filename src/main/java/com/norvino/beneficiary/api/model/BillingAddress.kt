package com.norvino.beneficiary.api.model

import com.norvino.smartboxbeneficiary.api.model.Country
import com.norvino.smartboxbeneficiary.api.model.Price

/**
 * The address a paid booking is billed to.
 */
data class BillingAddress(
    val firstName: String,
    val lastName: String,
    val formattedAddress: String,
    val postcode: String,
    val city: String,
    val country: Country
)
