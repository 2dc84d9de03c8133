/*
 * Wraps a single required, non-null string id for a partner.
 */
package com.norvino.smartboxbeneficiary.api.model

data class PartnerRedeem(
    val id:String
){

}
