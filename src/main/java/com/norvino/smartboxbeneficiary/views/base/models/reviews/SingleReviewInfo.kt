/*
 * A ReviewInfo fixed to isSmall false, whose inherited class-exact equality keeps it apart from a
 * plain ReviewInfo.
 */
package com.norvino.smartboxbeneficiary.views.base.models.reviews

import com.norvino.smartboxbeneficiary.services.activity.model.Review

class SingleReviewInfo(
    review: Review,
) : ReviewInfo(
    review = review,
    isSmall = false
) {

    override fun toString(): String {
        return "SingleReviewInfo(review=$review)"
    }
}
