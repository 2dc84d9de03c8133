package com.norvino.beneficiary.vouchers.legacy.views.landing.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The box a landing screen shows: its voucher code. */
@Parcelize
data class LandingFragmentParameters(val boxId: String) : Parcelable
