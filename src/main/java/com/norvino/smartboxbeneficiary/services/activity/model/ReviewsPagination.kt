/*
 * Holds parcelable paging state for reviews; a bare ReviewsPagination() means MOST_RECENT sort,
 * with the page size and both counts at zero.
 */
package com.norvino.smartboxbeneficiary.services.activity.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ReviewsPagination(
    val sort: ReviewSortType = ReviewSortType.MOST_RECENT,
    val pageSize: Int = 0,
    val currentCount: Int = 0,
    val totalCount: Int = 0
) : Parcelable
