package booking

import booking.model.FridaySearchCriteria

class CheckSearchCriteriaTheSameFlowUseCase(
    private val repository: BookingRepository,
    private val isFetchCatalogJobRunningUseCase: SearchAvailabilityChecker,
) {

    suspend operator fun invoke(
        fridaySearchCriteria: FridaySearchCriteria,
        viewType: String,
        forceRefresh: Boolean,
    ) {
        // A true forceRefresh overrides the equality check, so identical criteria are still saved.
        val shouldSaveSearchCriteria =
            !repository.isSameSearchCriteria(fridaySearchCriteria) || forceRefresh

        // Skip when the criteria is unchanged (and not forced) or a catalog fetch job is running
        if (!shouldSaveSearchCriteria || isFetchCatalogJobRunningUseCase.hasActiveSearch())
            return

        // Reached only for changed or forced criteria while no search is active.
        repository.saveSearchCriteria(fridaySearchCriteria, viewType)
    }
}
