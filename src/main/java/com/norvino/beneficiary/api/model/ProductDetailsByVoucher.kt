package com.norvino.beneficiary.api.model

import com.norvino.smartboxbeneficiary.api.model.Country
import com.norvino.smartboxbeneficiary.api.model.Image
import com.norvino.smartboxbeneficiary.api.model.Universe

/**
 * The box of a voucher as the newer voucher API gives it: its flags may be missing, and it tells
 * how many people it is for and the shortest stay it books.
 */
data class ProductDetailsByVoucher(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val isReservable: Boolean? = null,
    val isMixed: Boolean? = null,
    val isExchangeOnly: Boolean? = null,
    val customType: String? = null,
    val universe: Universe? = null,
    val images: List<Image>? = null,
    val countries: List<Country>? = null,
    val partnerId: String? = null,
    val personCount: Int? = null,
    val minimumBookingDuration: Int? = null
)
