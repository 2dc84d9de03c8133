/*
 * Pairs one page of reviews with its pagination state, and is parcelable so it can be passed in
 * Android bundles.
 */
package com.norvino.smartboxbeneficiary.services.activity.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActivityReviewsInformation(
    val localPagination: ReviewsPagination,
    val reviews: List<Review>
) : Parcelable
