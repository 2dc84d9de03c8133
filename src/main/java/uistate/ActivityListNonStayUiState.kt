package uistate

import app.activitylist.ActivityListItem
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import wv.ActivitySearchCriteria

/**
 * The list of a box's activities: its rows, whether the refine-search panel is open, whether the
 * user has favourites, and the criteria that the search shows.
 */
data class ActivityListNonStayUiState(
    val activities: ImmutableList<ActivityListItem> = persistentListOf(),
    val isRefineSearchVisible: Boolean = false,
    val hasFavorite: Boolean = false,
    val relevantSearchCriteria: ActivitySearchCriteria? = null,
)
