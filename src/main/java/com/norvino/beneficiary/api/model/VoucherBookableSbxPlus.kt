package com.norvino.beneficiary.api.model

import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.Price
import org.threeten.bp.LocalDate

/**
 * A paid booking of a Plus product; [amount] is sent only when a discount applies.
 */
data class VoucherBookableSbxPlus(
    val experience: ExperienceRedeem,
    val partner: PartnerRedeem,
    val startDate: LocalDate,
    val voucherCode: String,
    val endDate: LocalDate?,
    val pax: Int?,
    val optionsFree: Boolean,
    val customer: SbxPlusPerformBookingCustomer,
    val product: ProductBookingSbxPlus,
    val specialRequirements: String?,
    val successUrl: String,
    val paymentDetails: PaymentDetails,
    val amount: Price?
)
