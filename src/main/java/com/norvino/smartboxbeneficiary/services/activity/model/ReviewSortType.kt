/*
 * Lists the three review orderings that retrieveReviews and ReviewsPagination can carry.
 */
package com.norvino.smartboxbeneficiary.services.activity.model

enum class ReviewSortType {
    MOST_RELEVANT,
    MOST_RECENT,
    BEST_REVIEWS
}
