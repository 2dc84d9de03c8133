package com.norvino.beneficiary.api.model

import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.Price
import org.threeten.bp.LocalDate

/**
 * A paid booking (extra nights, Plus supplement). The answer is the payment page, which returns
 * to [successUrl].
 */
data class VoucherBookableUpsell(
    val experience: ExperienceRedeem,
    val partner: PartnerRedeem,
    val startDate: LocalDate,
    val voucherCode: String,
    val endDate: LocalDate?,
    val pax: Int?,
    val optionsFree: Boolean,
    val customer: CustomerBillingAddress,
    val successUrl: String,
    val paymentDetails: PaymentDetails,
    val amount: Price,
    val specialRequirements: String?
)
