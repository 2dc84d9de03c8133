package com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.state.states.Box
import kotlinx.android.parcel.Parcelize

/**
 * The box whose activities a refined search narrows: its voucher code, its kind (stay or not) and
 * its product.
 */
@Parcelize
data class RefineSearchParameters(
    val code: String,
    val universe: Box.Type?,
    val productId: String?
) : Parcelable
