/*
 * Immutable voucher booking data: experience, partner, date, customer and booking options, with
 * additionalRequirement null unless given.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDate

data class VoucherBookable(
    val experience: ExperienceRedeem,
    val partner: PartnerRedeem,
    val date: LocalDate,
    val id: String,
    val minimumBookingDuration: Int,
    val instantBooking: Boolean,
    val customer: Customer,
    val additionalRequirement: String? = null
)
