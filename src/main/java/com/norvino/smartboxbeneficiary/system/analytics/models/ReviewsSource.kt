package com.norvino.smartboxbeneficiary.system.analytics.models

/**
 * Where the reviews list was opened from: the "see all" link, the arrow, or one of the first three
 * reviews shown.
 */
enum class ReviewsSource {
    SeeAll,
    Arrow,
    Item1,
    Item2,
    Item3
}

/**
 * Fixed English labels, as sent to tracking.
 */
fun ReviewsSource.toCode(): String = when (this) {
    ReviewsSource.SeeAll -> "See all"
    ReviewsSource.Arrow -> "Arrow"
    ReviewsSource.Item1 -> "Item 1"
    ReviewsSource.Item2 -> "Item 2"
    ReviewsSource.Item3 -> "Item 3"
}
