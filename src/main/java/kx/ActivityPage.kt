package kx

import app.filter.ActivityFilter

/**
 * One page of a search: its [items], the [total] number of results of the whole search, and the
 * search's facets (the filter options its results offer).
 */
data class ActivityPage<out T>(val total: Int, val items: List<T>, val facets: List<ActivityFilter> = emptyList())
