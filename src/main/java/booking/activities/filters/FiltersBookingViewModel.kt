/*
 * Runs a filter screen for booking activities: it keeps the filter sections and the loading and
 * error flags in stateFlow and reloads them for the chosen activity type. start sets that type and
 * does the first load. Each option click or reset first writes the new sections to state, then
 * updateFilters reads them, sends the chosen filters and dates to the update use case, and calls
 * fetchFilters, which rebuilds the sections. Close and Apply both only emit ApplyFiltersAction.
 */
package booking.activities.filters

import androidx.lifecycle.viewModelScope
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import booking.filters.GetBookingActivitiesFiltersUseCase
import booking.filters.ResetBookingSelectedFiltersUseCase
import booking.filters.UpdateBookingActivitiesFiltersUseCase
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import result.ApiResult
import base.BaseViewModel
import filtersstate.FiltersBookingAction
import filtersstate.FiltersBookingState

class FiltersBookingViewModel(
    private val getBookingActivitiesFiltersUseCase: GetBookingActivitiesFiltersUseCase,
    private val updateBookingActivitiesFiltersUseCase: UpdateBookingActivitiesFiltersUseCase,
    private val resetBookingSelectedFiltersUseCase: ResetBookingSelectedFiltersUseCase,
) : BaseViewModel<FiltersBookingState, FiltersBookingAction>(FiltersBookingState()) {

    private val filtersMapper = BookingFiltersMapper()
    /**
     * Holds List until start runs, and every fetch and update passes it, so calls made before
     * start use List.
     */
    private var selectedActivityType: ActivityType = ActivityType.List

    fun start(type: ActivityType) {
        viewModelScope.launch {
            // Set inside the coroutine before fetchFilters so that the fetch already uses the new
            // type.
            selectedActivityType = type
            fetchFilters()
        }
    }

    /**
     * Reads the sections from stateFlow when called, so a new selection must be in state before
     * this runs; otherwise the old filters would be sent.
     */
    private suspend fun updateFilters() {
        val activityFilters = filtersMapper.activityFilters(stateFlow.value.sections)
        val startDate = filtersMapper.startDate(stateFlow.value.sections)
        val endDate = filtersMapper.endDate(stateFlow.value.sections)

        updateBookingActivitiesFiltersUseCase(
            activityFilters,
            startDate,
            endDate,
            selectedActivityType
        )
        fetchFilters()
    }

    private suspend fun fetchFilters() {
        // Each attempt clears the previous error, so isError only reflects the latest fetch.
        stateFlow.update { it.copy(isLoading = true, isError = false) }

        when (val result = getBookingActivitiesFiltersUseCase(selectedActivityType)) {
            is ApiResult.ApiFailure -> stateFlow.update { it.copy(isLoading = false, isError = true) }
            is ApiResult.ApiSuccess -> {
                // The success data is a pair: a nested result for the fetched filters, and a list
                // of activity filters that is usable even when that nested result fails.
                val (filtersResult, allActivityFilters) = result.data
                // A mutable copy, so fetched filters can be added after the base list without
                // changing result.data.
                val activityFilters = allActivityFilters.toMutableList()

                when (filtersResult) {
                    is ApiResult.ApiFailure -> {
                        // Sections are only built from the default filters when none are shown yet
                        if (stateFlow.value.sections.isEmpty()) {
                            stateFlow.update {
                                it.copy(
                                    sections = filtersMapper.buildSections(
                                        it.sections,
                                        activityFilters
                                    ),
                                    isLoading = false,
                                    isError = true
                                )
                            }
                        } else {
                            stateFlow.update { it.copy(isLoading = false, isError = true) }
                        }
                    }
                    is ApiResult.ApiSuccess -> {
                        // Fetched filters go after the base ones; with 2 base and 3 fetched,
                        // buildSections gets 5 in that order.
                        activityFilters.addAll(filtersResult.data)
                        stateFlow.update {
                            it.copy(
                                sections = filtersMapper.buildSections(it.sections, activityFilters),
                                isLoading = false,
                                isError = false
                            )
                        }
                    }
                }
            }
        }
    }

    fun onCloseButtonClicked() = onCloseOrApplyButtonClicked()

    fun onResetButtonClicked() = resetFilters()

    fun onApplyButtonClicked() = onCloseOrApplyButtonClicked()

    /**
     * Neither button changes state here, because each selection was already sent through
     * updateFilters.
     */
    private fun onCloseOrApplyButtonClicked() {
        viewModelScope.launch {
            eventFlow.emit(FiltersBookingAction.ApplyFiltersAction)
        }
    }

    private fun resetFilters() {
        // Read before launching, so it reflects state at the moment of the click and decides both
        // the loading flag and whether the use cases run.
        val hasFiltersSelected = filtersMapper.hasSelectedFilters(stateFlow.value.sections)

        viewModelScope.launch {
            val sections = filtersMapper.getSections(stateFlow.value.sections)
            stateFlow.update {
                it.copy(
                    sections = sections,
                    isLoading = hasFiltersSelected
                )
            }

            // With nothing selected, only the sections from getSections are shown and nothing is
            // sent or reloaded.
            if (!hasFiltersSelected) return@launch

            resetBookingSelectedFiltersUseCase()
            updateFilters()
        }
    }

    fun onExpandedButtonClicked(filterSectionId: String) {
        viewModelScope.launch {
            stateFlow.update {
                it.copy(sections = filtersMapper.toggleExpanded(stateFlow.value.sections, filterSectionId))
            }
        }
    }

    fun onFilterOptionClicked(
        filterSectionId: String,
        filterOptionId: String?,
        isExclusive: Boolean,
        isSelected: Boolean
    ) {
        // A click on an unavailable option returns at once and leaves state unchanged.
        if (!filtersMapper.isOptionAvailable(stateFlow.value.sections, filterSectionId, filterOptionId)) {
            return
        }

        viewModelScope.launch {
            // The new selection and isLoading go into state together, and only then does
            // updateFilters read those sections.
            stateFlow.update {
                it.copy(
                    sections = if (isSelected) {
                        filtersMapper.selectOption(stateFlow.value.sections, filterSectionId, filterOptionId, isExclusive)
                    } else {
                        filtersMapper.deselectOption(stateFlow.value.sections, filterSectionId, filterOptionId)
                    },
                    isLoading = true
                )
            }
            updateFilters()
        }
    }
}
