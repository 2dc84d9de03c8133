package app.map.model

import activity.ActivityListing
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * A marker of the activities map: one activity, or several that take place at the same spot,
 * with whether the user's favourite is among them.
 */
data class MapMarker(
    val activities: List<ActivityListing.ActivityListItem>,
    val isFavorite: Boolean = false,
) : ClusterItem {
    val id: String get() = activities.first().id
    val ids: List<String> get() = activities.map { it.id }

    val position: LatLng
        @JvmName("markerPosition") get() = activities.first().details.location.coordinates

    val hasMultipleActivities: Boolean get() = activities.size > 1
    val isPlus: Boolean get() = activities.all { it.isPlus }
    val price get() = activities.first().price
    val hasPrice: Boolean get() = price != null

    override fun getPosition(): LatLng = position

    override fun getTitle(): String = activities.first().title

    override fun getSnippet(): String? = null
}
