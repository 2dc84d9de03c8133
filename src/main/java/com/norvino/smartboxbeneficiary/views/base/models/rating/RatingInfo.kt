/*
 * Wraps one Rating as an open Info item whose equality and hash combine the rating with
 * headerIndex.
 */
package com.norvino.smartboxbeneficiary.views.base.models.rating

import com.norvino.smartboxbeneficiary.state.states.Rating
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

open class RatingInfo(
    val rating: Rating,
) : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        return "RatingInfo(rating=$rating, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an is check, so subclasses with an equal rating and index also match.
        if (other !is RatingInfo) return false

        if (rating != other.rating) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rating.hashCode()
        // The hash is 31 times the rating hash plus headerIndex, so 10 and 2 give 312.
        result = 31 * result + headerIndex
        return result
    }


}
