/*
 * Returns the repository's hasActiveSearch result unchanged.
 */
package booking

class SearchAvailabilityChecker(
    private val repository: BookingRepository
) {
    fun hasActiveSearch() = repository.hasActiveSearch()
}
