/*
 * Holds one activity's data as a Parcelable value, so @Parcelize can generate the code that writes
 * it into and reads it from a Parcel.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.errors.AppError
import kotlinx.android.parcel.Parcelize
import java.math.BigDecimal

/**
 * Callers must pass type, id and index, though index may be null. Every other field is optional,
 * with status defaulting to PRELOADED. called and viewed are the only fields that can change after
 * construction.
 */
@Parcelize
class BaseActivityJson(
    val type: String,
    val id: String,
    val index: Int?,
    val name: String? = null,
    val latitude: BigDecimal? = null,
    val longitude: BigDecimal? = null,
    val coordinates: Coordinates? = null,
    val status: Activity.Status = Activity.Status.PRELOADED,
    val description: String? = null,
    val peopleNumber: String? = null,
    val averageRating: Float? = null,
    val reviewsNumber: Int? = null,
    val isReservable: Boolean? = null,
    val images: List<ItemImage>? = null,
    val experiences: List<Experience>? = null,
    val partner: Partner? = null,
    val error: AppError? = null,
    var called: Boolean = false,
    var viewed: Boolean = false,
) : Parcelable
