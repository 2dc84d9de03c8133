/*
 * Review paging state that defaults to most-recent sort and zero counts.
 */
package app.activity.model

data class ActivityReviewsPagination(
    val sort: ReviewSort = ReviewSort.MostRecent,
    val pageSize: Int = 0,
    val currentCount: Int = 0,
    val totalCount: Int = 0,
)
