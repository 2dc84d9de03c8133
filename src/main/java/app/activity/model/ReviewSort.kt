/*
 * Fixed set of review orderings, each carrying its string code.
 */
package app.activity.model

sealed class ReviewSort(val value: String) {
    object RatingDesc : ReviewSort("rating_desc")
    object MostRecent : ReviewSort("most_recent")
    object MostRelevant : ReviewSort("most_relevant")

    companion object {
        /**
         * Relevance comes first here, which is not the declaration order.
         */
        fun values() = listOf(MostRelevant, MostRecent, RatingDesc)
    }
}
