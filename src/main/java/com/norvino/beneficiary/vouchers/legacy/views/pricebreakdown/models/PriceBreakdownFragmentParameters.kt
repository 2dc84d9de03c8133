package com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models

import android.os.Parcelable
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo
import kotlinx.android.parcel.Parcelize

/**
 * What the price breakdown shows: the stay's title, and the nights the box includes, the extra
 * nights, the Plus supplement and the total, each left out when null.
 */
@Parcelize
data class PriceBreakdownFragmentParameters(
    val title: String?,
    val includedNights: PriceBreakDownInfo.IncludedNightsInfo?,
    val extraNights: PriceBreakDownInfo.ExtraNightsInfo?,
    val plus: PriceBreakDownInfo.PlusInfo?,
    val total: PriceBreakDownInfo.TotalInfo?
) : Parcelable
