/*
 * Holds a product record in which only id is required; every other field defaults to null, so
 * callers must null-check before use.
 */
package com.norvino.smartboxbeneficiary.api.model

/**
 * Data-class equality and hashCode compare the images and countries arrays by reference, not by
 * their contents.
 */
data class ProductDetails(
        val id: String,

        val name: String? = null,
        val description: String? = null,
        val isReservable: Boolean? = null,
        val isMixed: Boolean? = null,
        val isExchangeOnly: Boolean? = null,
        val customType: String? = null,
        val images: Array<Image>? = null,
        val universe: Universe? = null,
        val countries: Array<Country>? = null,
        val partnerId: String? = null,
        val personCount: Int? = null,
        val minimumBookingDuration: Int? = null
)
