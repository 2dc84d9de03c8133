/*
 * Holds a coordinate pair; both values are optional and default to null.
 */
package com.norvino.smartboxbeneficiary.api.model

import java.math.BigDecimal

data class PartnerLocation (
    val longitude: BigDecimal? = null,
    val latitude: BigDecimal? = null

){

}
