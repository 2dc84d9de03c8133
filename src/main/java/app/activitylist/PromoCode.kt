package app.activitylist

/**
 * Where the paging of a list stands: the page asked for, the last page loaded, whether one is
 * loading, and how many results the search has (unknown until told).
 */
data class PromoCode(
    val currentPage: Int = 1,
    val lastLoadedPage: Int = 1,
    val isLoading: Boolean = false,
    val total: Int = Int.MAX_VALUE,
) {
    /** Whether the current page (of [pageSize] results) may hold results and none is loading. */
    fun canLoadMore(pageSize: Int): Boolean = !isLoading && (currentPage - 1) * pageSize < total
}
