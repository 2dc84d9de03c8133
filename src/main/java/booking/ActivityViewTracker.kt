/*
 * Records a view against the stored search id, and does nothing when the repository has no search
 * id.
 */
package booking

class ActivityViewTracker(
    private val repository: BookingRepository
) {
    suspend fun trackActivityView(xView: String) {
        repository.getSearchId()?.let { searchId ->
            repository.updateSearchView(searchId = searchId, xView = xView)
        }
    }
}
