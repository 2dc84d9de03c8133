package app.friday.dto

import app.filter.ActivityFilter

/** The search service's answer to a new search. */
data class SearchCreated(val searchId: String)

/** An activity found by a search, as the search service gives it. */
data class SearchActivity(
    val id: String,
    val code: String,
    val name: String,
    val city: String,
    val region: String,
    val latitude: Double,
    val longitude: Double,
    val imageUrl: String?,
    val rating: Double,
    val reviewCount: Int,
    val category: String,
    val isPlus: Boolean,
    val supplierId: String,
    val productId: String,
)

/** A page of a search's list, with the search's total and its facets. */
data class ListSearchResponse(val total: Int?, val items: List<SearchActivity>, val facets: List<ActivityFilter>?)

/** A page of a search's map, with the search's total and its facets. */
data class MapSearchResponse(val total: Int?, val items: List<SearchActivity>, val facets: List<ActivityFilter>?)
