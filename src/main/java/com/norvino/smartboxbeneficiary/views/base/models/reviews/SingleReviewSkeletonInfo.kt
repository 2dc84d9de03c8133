package com.norvino.smartboxbeneficiary.views.base.models.reviews

import com.norvino.smartboxbeneficiary.views.base.models.info.Info

/**
 * Skeleton of the only review of an activity. It is not a ReviewSkeletonInfo, so adapters give it
 * its own view type. Any two instances with the same headerIndex are equal.
 */
class SingleReviewSkeletonInfo : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "SingleReviewSkeletonInfo()"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SingleReviewSkeletonInfo) return false
        if (headerIndex != other.headerIndex) return false
        return true
    }

    override fun hashCode(): Int {
        return headerIndex
    }
}
