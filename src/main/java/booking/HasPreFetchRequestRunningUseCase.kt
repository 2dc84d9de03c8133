/*
 * Clears the repository's prefetch state through BookingRepository.clearPreFetch.
 */
package booking

class HasPreFetchRequestRunningUseCase(
    private val repository: BookingRepository,
) {

    suspend fun resetPreFetch() = repository.clearPreFetch()
}
