package com.norvino.beneficiary.api.model

import org.threeten.bp.LocalDate

/**
 * A booking of a bed-bank stay: only its start date is sent, the rate gives the nights.
 */
data class BedbanksBookableVoucher(
    val activityId: String,
    val voucherCode: String,
    val experienceId: String,
    val partnerName: String,
    val customer: Customer,
    val startDate: LocalDate,
    val quantity: Int?,
    val specialRequirements: String?
)
