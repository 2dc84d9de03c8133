package app.filter

/**
 * One option of a search filter (a facet): its [section] ("type", "timeSlot"), id and label, how
 * many activities of the search have it, and whether the user chose it. A time slot's id is its
 * days, "from/to" (yyyy-MM-dd).
 */
data class ActivityFilter(
    val section: String,
    val id: String,
    val label: String = id,
    val count: Int = 0,
    val isSelected: Boolean = false,
)
