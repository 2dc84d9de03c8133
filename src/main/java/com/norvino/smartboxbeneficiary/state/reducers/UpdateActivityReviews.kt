package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.services.activity.model.ActivityReviewsInformation
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.BoxesState
import java.util.SortedMap

internal class UpdateActivityReviews constructor(
    private val state: BoxesState
) {
    /**
     * Update the activity with given [activityId] using its [Activity.id] and update some fields
     * in the new activity: [Activity.reviews] and [Activity.mostRecentReviews] and update
     * [Activity.reviewsNumber] to respect the right number of reviews also update the
     * [Box.reviewsSortType].
     *
     * @param activityId The activity id of the activity that be updated.
     * @param reviews The new activity reviews.
     * @param mostRecentReviews The most recent reviews of the activity.
     */
    operator fun invoke(
        activityId: String,
        reviews: ActivityReviewsInformation? = null,
        mostRecentReviews: ActivityReviewsInformation? = null
    ): SortedMap<String, Box> {
        // Only the current box is processed, and the matching activity is replaced inside its
        // existing activity list.
        var updatedBoxes = state.boxes
            .filterKeys { it == state.currentBoxId }
            .toSortedMap()

        for ((key, value) in updatedBoxes) {
            value?.activities?.let {
                val activityIndex = it.indexOfFirst { activity ->
                    activity.id == activityId
                }
                if (activityIndex >= 0) {
                    val activity = it[activityIndex] as Activity
                    // The count comes from the pagination of reviews, else from that of
                    // mostRecentReviews, else it stays. For example, reviews null with
                    // mostRecentReviews totalCount 12 gives 12. A reviews pagination whose
                    // totalCount is null keeps the old count without looking at mostRecentReviews.
                    it[activityIndex] = activity.copy(
                        reviewsNumber = (reviews?.localPagination
                            ?: mostRecentReviews?.localPagination)?.totalCount
                            ?: activity.reviewsNumber,
                        // Only set reviews if reviews are different than null
                        reviews = reviews ?: activity.reviews,
                        mostRecentReviews = mostRecentReviews ?: activity.mostRecentReviews
                    )
                }
            }
        }

        // The current box is stored back into state.boxes with the sort type from reviews, kept
        // when reviews has none. That map is the return value.
        updatedBoxes[state.currentBoxId]?.let { box ->
            state.boxes[state.currentBoxId!!] = box.copy(
                reviewsSortType =
                reviews?.localPagination?.sort ?: box.reviewsSortType
            )
        }

        return state.boxes
    }
}
