package app.map.model

import activity.ActivityListing

/** Markers of the activities map. */
object MapMarkerFactory {
    fun createSingle(activity: ActivityListing.ActivityListItem) = MapMarker(listOf(activity))

    /** One marker for the activities that take place at the same spot. */
    fun createCluster(activities: List<ActivityListing.ActivityListItem>) = MapMarker(activities)

    /** The marker of one activity of a tapped spot, with its favourite heart. */
    fun createFromActivity(activity: ActivityListing.ActivityListItem, isFavorite: Boolean, language: String) =
        MapMarker(listOf(activity), isFavorite)
}
