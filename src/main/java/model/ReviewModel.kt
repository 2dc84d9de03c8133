package model

import org.threeten.bp.LocalDate

/** A review of an activity: its rating (0-10), when and by whom it was written, and what it says. */
data class ReviewModel(
    val rating: Double,
    val date: LocalDate,
    val author: String,
    val comment: String,
    val isRecommended: Boolean,
)
