/*
 * Combines a freshly fetched page of reviews with the reviews already held, rebuilds the
 * pagination so it counts the combined list, dispatches the result to mainStore as UpdateReviews
 * and emits it downstream. The dispatch happens inside map, so it runs once per subscription and
 * only after upstream succeeds.
 */
package com.norvino.smartboxbeneficiary.services.activity.transformers

import com.norvino.smartboxbeneficiary.extensions.platform.merge
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.services.activity.model.Review
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewsPagination
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class MergeAndUpdateStoreTransformer(private val activityId: String, private val oldReviews: ActivityReviewsInformation? = null, private val mostRecent: Boolean)
    : SingleTransformer<ActivityReviewsInformation, ActivityReviewsInformation> {

    override fun apply(upstream: Single<ActivityReviewsInformation>): SingleSource<ActivityReviewsInformation> {
        return upstream.flatMap { newActivityReviews ->
            Single.just(newActivityReviews).map {
                //Merging new and old reviews if oldReviews != null
                val reviews = oldReviews?.reviews?.let { oldList ->
                    mergeLists(oldList, it.reviews)
                } ?: it.reviews

                // Sort, page size and total come from the new page, but the count is the size of
                // the merged list: 20 old plus 10 new reviews at distinct positions give 30.
                val reviewsPagination = ReviewsPagination(
                        it.localPagination.sort,
                        it.localPagination.pageSize,
                        reviews.size,
                        it.localPagination.totalCount
                )

                val newActivityReviews = it.copy(localPagination = reviewsPagination, reviews = reviews)

                //Actually update the store
                mainStore.dispatch(BoxesActions.UpdateReviews(activityId, newActivityReviews, mostRecent))
                newActivityReviews
            }
        }
    }

    /**
     * Merges two lists, keeping only the first review found for each position.
     */
    private fun mergeLists(oldReviews: List<Review>, newReviews: List<Review>): List<Review> {
        // Which review survives a shared position depends on the order merge produces, since
        // distinctBy keeps the earlier one and otherwise preserves that order.
        return oldReviews.merge(newReviews)
                .distinctBy { it.position }
    }
}
