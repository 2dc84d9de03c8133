/*
 * Wraps a Review for display, passing its position to ReviewSkeletonInfo, with isSmall defaulting
 * to true.
 */
package com.norvino.smartboxbeneficiary.views.base.models.reviews

import com.norvino.smartboxbeneficiary.services.activity.model.Review

open class ReviewInfo(
    val review: Review,
    val isSmall: Boolean = true
) : ReviewSkeletonInfo(review.position) {
    override var headerIndex: Int = 0
    override fun toString(): String {
        return "ReviewInfo(review=$review)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a SingleReviewInfo never equals a plain ReviewInfo.
        if (javaClass != other?.javaClass) return false

        other as ReviewInfo

        // Only review and isSmall count, and headerIndex, position and showSeparator are left out.
        if (review != other.review) return false
        if (isSmall != other.isSmall) return false

        return true
    }

    override fun hashCode(): Int {
        var result = review.hashCode()
        result = 31 * result + isSmall.hashCode()
        return result
    }
}
