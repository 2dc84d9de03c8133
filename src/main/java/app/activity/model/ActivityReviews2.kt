/*
 * Pairs a list of reviews with their pagination and sort state.
 */
package app.activity.model

import model.ReviewModel

data class ActivityReviews2(
    val localPagination: ActivityReviewsPagination,
    val reviews: List<ReviewModel>,
)
