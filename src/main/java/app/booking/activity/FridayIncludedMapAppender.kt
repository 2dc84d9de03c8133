package app.booking.activity

import activity.ActivityListing.ActivityListItem as Activity2

/**
 * Appends each received list of activities to [allActivities].
 */
internal class FridayIncludedMapAppender(
    private val allActivities: MutableList<Activity2>,
) : (List<Activity2>) -> Unit {
    override fun invoke(activities: List<Activity2>) {
        // Keeps received order and does not filter duplicates across calls.
        allActivities.addAll(activities)
    }
}
