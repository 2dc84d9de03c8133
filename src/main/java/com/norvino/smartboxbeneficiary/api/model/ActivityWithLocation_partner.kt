/*
 * Holds a partner's id, city, region and coordinates; every field is required and non-null.
 */
package com.norvino.smartboxbeneficiary.api.model

import java.math.BigDecimal

data class ActivityWithLocation_partner(
    val id: String,
    val city: String,
    val regionName: String,
    val longitude: BigDecimal,
    val latitude: BigDecimal
)
