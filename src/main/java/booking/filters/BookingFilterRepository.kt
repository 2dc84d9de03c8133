/*
 * Declares the suspendable contract for fetching offers, filtered offers and TripAdvisor content
 * by product and universe, and for clearing a cache and saving or reading filters, sort and view
 * type.
 */
package booking.filters

import model.ActivityFilter
import model.Offer
import result.ApiResult

interface BookingFilterRepository {
    suspend fun fetchTripAdvisorUrl(productId: String, universe: String, viewType: String): String

    suspend fun fetchOffers(productId: String, universe: String): ApiResult<List<Offer>>

    suspend fun clearCache()

    suspend fun getSort(): String

    suspend fun saveFilters(filters: List<ActivityFilter>, sort: String, tripAdvisor: String, viewType: String)

    suspend fun fetchFilteredOffers(productId: String, universe: String): ApiResult<List<Offer>>

    suspend fun getViewType(): String

    suspend fun getFilters(): List<ActivityFilter>

    suspend fun fetchTripAdvisorReviews(productId: String, universe: String, viewType: String): String
}
