package mapper

import activity.ActivityListing
import app.activitylist.ActivityListItem
import kx.ActivityPage

/** Edits the rows of a list of activities. */
object ActivityListItemsMapper {
    fun removeRefineSearchBanner(items: List<ActivityListItem>): List<ActivityListItem> =
        items.filterNot { it is ActivityListItem.RefineSearchBanner }

    /** A loading row after the rows, while the next page loads. */
    fun addLoadingItem(items: List<ActivityListItem>): List<ActivityListItem> =
        items.filterNot { it is ActivityListItem.Loading } + ActivityListItem.Loading

    /** The page's activities after the rows, in place of the loading row. */
    fun appendPage(items: List<ActivityListItem>, page: ActivityPage<ActivityListing.ActivityListItem>): List<ActivityListItem> =
        items.filterNot { it is ActivityListItem.Loading } + page.items.map { ActivityListItem.Activity(it) }
}
