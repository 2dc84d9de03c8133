package app.activitylist

import activity.ActivityListing

/** A row of the list of a box's activities. */
sealed class ActivityListItem : ShopViewModel.NonStayItem {
    data class Activity(val activity: ActivityListing.ActivityListItem) : ActivityListItem()

    /** The next page is loading. */
    object Loading : ActivityListItem()

    /** Suggests refining the search; the user may dismiss it for good. */
    data class RefineSearchBanner(val bannerId: Long, val title: String, val message: String) : ActivityListItem()
}
