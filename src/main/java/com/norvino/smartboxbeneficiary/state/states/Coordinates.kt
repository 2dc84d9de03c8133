/*
 * Parcelable latitude and longitude pair as BigDecimal, either of which may be null.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable

import java.math.BigDecimal

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Coordinates(val latitude: BigDecimal?, val longitude: BigDecimal?) : Parcelable
