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

/** A page of a search: its activities, the search's total and its facets. */
interface SearchResults {
    val total: Int?
    val items: List<SearchActivity>
    val facets: List<ActivityFilter>?
}

/** A page of a search's list. */
data class ListSearchResponse(
    override val total: Int?,
    override val items: List<SearchActivity>,
    override val facets: List<ActivityFilter>?,
) : SearchResults

/** A page of a search's map. */
data class MapSearchResponse(
    override val total: Int?,
    override val items: List<SearchActivity>,
    override val facets: List<ActivityFilter>?,
) : SearchResults
