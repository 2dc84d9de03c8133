package filtersstate

/**
 * The filters screen: its sections (activity types, time slots) with their options, and whether
 * they are loading or failed to load.
 */
data class FiltersBookingState(
    val sections: List<FilterSection> = emptyList(),
    val isLoading: Boolean = false,
    val isError: Boolean = false,
) {
    val typeFilterOptions: FilterSection?
        get() = sections.firstOrNull { it.id == FilterSection.TYPE }

    val timeSlotFilterOptions: FilterSection?
        get() = sections.firstOrNull { it.id == FilterSection.TIME_SLOT }

    /** The type options shown: all once expanded, else the first few. */
    val visibleTypeNumber: Int
        get() = typeFilterOptions?.let { if (it.isExpanded) it.options.size else minOf(it.options.size, COLLAPSED_TYPES) } ?: 0

    companion object {
        const val COLLAPSED_TYPES = 4
    }
}

/**
 * A group of filter options. In an exclusive section at most one option is selected.
 */
data class FilterSection(
    val id: String,
    val isExclusive: Boolean,
    val isExpanded: Boolean = false,
    val options: List<FilterOption> = emptyList(),
) {
    companion object {
        const val TYPE = "type"
        const val TIME_SLOT = "timeSlot"
    }
}

/**
 * One option: [count] activities of the search have it. An option without activities can't be
 * chosen, unless it is chosen already.
 */
data class FilterOption(
    val id: String,
    val label: String,
    val count: Int,
    val isSelected: Boolean,
) {
    val isAvailable: Boolean get() = isSelected || count > 0
}
