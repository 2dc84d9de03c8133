/*
 * Stores the given correlation id in the repository as its search id.
 */
package booking

class CorrelationIdClearer(
    private val repository: BookingRepository,
) {
    fun clearCorrelationId(correlationId: String) {
        repository.saveSearchId(searchId = correlationId)
    }
}
