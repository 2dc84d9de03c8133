package com.norvino.beneficiary.data.vouchers.legacy.services.box.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An amount in a currency (ISO code), as the upsell screens show and store it.
 */
@Parcelize
data class LocalPrice(val value: Float = 0f, val currencyCode: String = "") : Parcelable
