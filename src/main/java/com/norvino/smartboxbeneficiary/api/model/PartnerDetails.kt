/*
 * Immutable partner record whose four address fields are required, while the other five default to
 * null when omitted.
 */
package com.norvino.smartboxbeneficiary.api.model

import java.math.BigDecimal

data class PartnerDetails (
    val city: String,
    val name: String,
    val address: String,
    val postalCode: String,
    val id: String? = null,
    val regionName: String? = null,
    val phoneNumber: String? = null,
    val longitude: BigDecimal? = null,
    val latitude: BigDecimal? = null
){

}
