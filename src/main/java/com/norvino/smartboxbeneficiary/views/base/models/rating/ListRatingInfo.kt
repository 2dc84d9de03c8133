/*
 * Groups an average rating, a review count and nested rating lists into one Info item.
 */
package com.norvino.smartboxbeneficiary.views.base.models.rating

import com.norvino.smartboxbeneficiary.views.base.models.info.Info

class ListRatingInfo(
    val averageRating: Float,
    val reviewsNumber: Int,
    val ratings: List<List<RatingInfo>>,
) : Info {
    override var headerIndex: Int = 0

    override fun toString(): String {
        // The text shows only ratings and headerIndex.
        return "ListRatingInfo(ratings=$ratings, headerIndex=$headerIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListRatingInfo) return false

        // Only ratings and headerIndex are compared, so two instances that differ only in
        // averageRating or reviewsNumber are equal.
        if (ratings != other.ratings) return false
        if (headerIndex != other.headerIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ratings.hashCode()
        result = 31 * result + headerIndex
        return result
    }
}
