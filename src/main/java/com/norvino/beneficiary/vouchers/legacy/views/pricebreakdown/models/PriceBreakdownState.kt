package com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models

import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo

/**
 * The price breakdown as shown; a null section is hidden.
 */
data class PriceBreakdownState(
    val toolbarSubtitle: String? = null,
    val includedNights: PriceBreakDownInfo.IncludedNightsInfo? = null,
    val extraNights: PriceBreakDownInfo.ExtraNightsInfo? = null,
    val plus: PriceBreakDownInfo.PlusInfo? = null,
    val total: PriceBreakDownInfo.TotalInfo? = null
)
