/*
 * Holds an activity's dated availability entries, instant-booking flag and minimum duration.
 */
package app.activity.model

data class ActivityAvailability(
    val id: String,
    val items: List<ActivityAvailabilityItem>,
    val isInstantBooking: Boolean,
    val minDuration: Int,
)
