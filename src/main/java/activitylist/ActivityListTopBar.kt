package activitylist

/** The top bar of an activity list. */
object ActivityListTopBar {

    /**
     * What the top bar shows: the search's place and days, how many activities it found, whether
     * filters are set, and what its buttons do.
     */
    data class TopBarData(
        val isLoading: Boolean,
        val isCollapsed: Boolean,
        val subtitle: String?,
        val resultCount: Int,
        val dates: String?,
        val location: String?,
        val isSearching: Boolean,
        val hasFilters: Boolean,
        val onBackClick: () -> Unit,
        val onLocationClick: () -> Unit,
        val onDatesClick: () -> Unit,
        val onFilterClick: () -> Unit,
    )
}
