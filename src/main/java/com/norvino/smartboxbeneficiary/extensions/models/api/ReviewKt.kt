/*
 * Converts an API review into the service-layer Review model.
 */
package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.services.activity.model.Review

fun com.norvino.smartboxbeneficiary.api.model.Review.toReview(position: Int = 0): Review {
    // The rating is halved, so an API value of 8 becomes 4.0. A missing recommendation defaults to
    // false.
    return Review(
        position = position,
        rating = rating.toFloat() / 2f,
        date = date,
        author = author,
        comment = comment,
        recommended = recommended ?: false,
    )
}
