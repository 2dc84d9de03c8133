/*
 * Maps each review sort option to three forms: a string resource for on-screen labels, the value
 * sent to the API as a query parameter, and a fixed English label.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.services.activity.model.ReviewSortType

fun ReviewSortType.getResourceName(): Int {
    return when (this) {
        ReviewSortType.MOST_RECENT -> R.string.sort_most_recent
        ReviewSortType.BEST_REVIEWS -> R.string.sort_best_reviews
        ReviewSortType.MOST_RELEVANT -> R.string.sort_most_relevant
    }
}

fun ReviewSortType.getApiParam(): String {
    return when (this) {
        ReviewSortType.MOST_RECENT -> "most_recent"
        // BEST_REVIEWS is sent as a descending-rating sort, not as a name that matches the enum.
        ReviewSortType.BEST_REVIEWS -> "rating_desc"
        ReviewSortType.MOST_RELEVANT -> "most_relevant"
    }
}

/**
 * Unlike getResourceName, these labels are not localised. Each when here has no else, so adding an
 * enum value breaks compilation until all three mappings cover it.
 */
fun ReviewSortType.toCode():String = when(this) {
    ReviewSortType.MOST_RECENT -> "Most recent"
    ReviewSortType.MOST_RELEVANT -> "Most relevant"
    ReviewSortType.BEST_REVIEWS -> "Best reviews"
}
