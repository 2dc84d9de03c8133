/*
 * Holds an optional star summary and label as a parcelable value.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Rating(
        val starSummary: Float? = null,
        val label: String? = null
) : Parcelable
