/*
 * Info entry wrapping a Rating with a mutable headerIndex, and both fields decide equality and
 * hashing.
 */
package com.norvino.smartboxbeneficiary.views.base.models

import com.norvino.smartboxbeneficiary.api.model.Rating
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

class OverallRatingInfo(val rating: Rating) : Info {

    override var headerIndex: Int = 0

    override fun toString(): String = "OverallRatingInfo(rating=$rating, headerIndex=$headerIndex)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OverallRatingInfo) return false
        if (rating != other.rating) return false
        return headerIndex == other.headerIndex
    }

    /**
     * Example: a rating hash of 2 with headerIndex 3 gives 65, so changing headerIndex changes the
     * hash.
     */
    override fun hashCode(): Int = rating.hashCode() * 31 + headerIndex
}
