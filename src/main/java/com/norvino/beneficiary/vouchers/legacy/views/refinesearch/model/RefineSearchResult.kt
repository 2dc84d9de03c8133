package com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

/**
 * What a refined search hands back: the place (null when unchanged) and the arrival date (null for
 * any date).
 */
@Parcelize
data class RefineSearchResult(
    val filterInformation: FilterInformation?,
    val date: LocalDate?
) : Parcelable
