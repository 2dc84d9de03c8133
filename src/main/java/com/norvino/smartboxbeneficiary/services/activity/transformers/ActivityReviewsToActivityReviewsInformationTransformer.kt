/*
 * Turns an API reviews page into ActivityReviewsInformation inside an Rx Single chain: the sort
 * and page size come from the pagination given at construction, the count and total come from the
 * response, and each review is converted with its absolute index.
 */
package com.norvino.smartboxbeneficiary.services.activity.transformers

import com.norvino.smartboxbeneficiary.api.model.ActivityReviews
import com.norvino.smartboxbeneficiary.extensions.models.api.toReview
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewsPagination
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class ActivityReviewsToActivityReviewsInformationTransformer(private val offset: Int, private val reviewsPagination: ReviewsPagination) :
        SingleTransformer<ActivityReviews, ActivityReviewsInformation> {

    override fun apply(upstream: Single<ActivityReviews>): SingleSource<ActivityReviewsInformation> {
        return upstream.flatMap {
            val (pagination, reviews) = it

            val newPagination = ReviewsPagination(
                    reviewsPagination.sort,
                    reviewsPagination.pageSize,
                    reviews.size,
                    pagination.totalCount
            )

            // Each review gets offset plus its index in the page, so with offset 20 a three-review
            // page yields 20, 21 and 22.
            val newReviews = reviews.mapIndexed { index, review ->
                review.toReview(offset + index)
            }

            Single.just(ActivityReviewsInformation(newPagination, newReviews))
        }
    }
}
