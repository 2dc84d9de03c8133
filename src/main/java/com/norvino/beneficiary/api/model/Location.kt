package com.norvino.beneficiary.api.model

import java.math.BigDecimal

/**
 * Where a partner is (newer API): its address and its place on the map.
 */
data class Location(
    val city: String? = null,
    val address: String? = null,
    val regionName: String? = null,
    val postalCode: String? = null,
    val latitude: BigDecimal? = null,
    val longitude: BigDecimal? = null
)
