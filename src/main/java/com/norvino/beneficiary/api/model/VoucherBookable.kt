package com.norvino.beneficiary.api.model

import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.Price
import org.threeten.bp.LocalDate

/**
 * A booking of the box's own nights, with nothing to pay (newer voucher API).
 */
data class VoucherBookable(
    val experience: ExperienceRedeem,
    val partner: PartnerRedeem,
    val startDate: LocalDate,
    val voucherCode: String,
    val pax: Int?,
    val optionsFree: Boolean,
    val customer: Customer,
    val endDate: LocalDate?,
    val specialRequirements: String?
)
