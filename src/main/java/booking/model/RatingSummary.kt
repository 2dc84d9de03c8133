package booking.model

/** One rating of an activity: its stars (0-5) and what it rates ("Overall", "Guide"). */
data class RatingSummary(val starSummary: Float, val label: String)
