/*
 * A RatingInfo variant with its own headerIndex field, whose equality matches only other
 * SingleRatingInfo instances.
 */
package com.norvino.smartboxbeneficiary.views.base.models.rating

import com.norvino.smartboxbeneficiary.state.states.Rating

class SingleRatingInfo(
    rating: Rating,
) : RatingInfo(
    rating = rating
) {
    /**
     * Overriding gives this class its own backing value, starting at 0.
     */
    override var headerIndex: Int = 0

    override fun toString(): String {
        // Names this class in the text, unlike the inherited form.
        return "SingleRatingInfo(rating=$rating, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SingleRatingInfo) return false

        if (rating != other.rating) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rating.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
