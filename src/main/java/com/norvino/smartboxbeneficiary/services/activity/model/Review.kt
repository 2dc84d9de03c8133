/*
 * Holds one parcelable review entry with its position, rating, date, author and comment;
 * recommended defaults to false when not given.
 */
package com.norvino.smartboxbeneficiary.services.activity.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.threeten.bp.LocalDate

@Parcelize
data class Review(
    val position: Int,
    val rating: Float,
    val date: LocalDate,
    val author: String,
    val comment: String,
    val recommended: Boolean = false
) : Parcelable
