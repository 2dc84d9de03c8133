package searchcriteria

import app.activitylist.SearchData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import wv.ActivitySearchCriteria

/** The criteria in force, and where they search; a new value each time they change. */
class GetSearchCriteriaUseCase(private val repository: BookingSearchCriteriaRepository) {
    operator fun invoke(): Flow<SearchData> =
        repository.saved.map { SearchData(it, it.location ?: BookingSearchCriteriaRepository.ANYWHERE) }
}

/**
 * The criteria that matter to the voucher's search now: those being refined, else those in
 * force.
 */
class GetRelevantBookingSearchCriteriaUseCase(private val repository: BookingSearchCriteriaRepository) {
    operator fun invoke(voucherId: String, productId: String): Flow<ActivitySearchCriteria> =
        combine(repository.saved, repository.temp) { saved, temp -> temp ?: saved }
}

/** The refined criteria come in force. */
class SaveBookingTempSearchCriteriaUseCase(private val repository: BookingSearchCriteriaRepository) {
    operator fun invoke() {
        repository.temp.value?.let { temp -> repository.update { temp } }
        repository.temp.value = null
    }
}

/** The refinement is dropped: the criteria in force stay. */
class ResetSaveBookingTempSearchCriteriaUseCase(private val repository: BookingSearchCriteriaRepository) {
    operator fun invoke() {
        repository.temp.value = null
    }
}
