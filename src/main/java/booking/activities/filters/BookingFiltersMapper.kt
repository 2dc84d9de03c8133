package booking.activities.filters

import activity.ActivityListing
import app.activitylist.ActivityListItem
import app.filter.ActivityFilter
import filtersstate.FilterOption
import filtersstate.FilterSection
import kx.ActivityPage
import result.ApiResult

/**
 * Builds and edits the sections of the filters screen from the search's filters, and turns the
 * search's results into the rows of its list.
 */
class BookingFiltersMapper {

    /**
     * One section per filter section, its options in the order the filters give them; an option is
     * chosen when any filter chose it. A section keeps whether it was expanded.
     */
    fun buildSections(sections: List<FilterSection>, filters: List<ActivityFilter>): List<FilterSection> =
        filters.groupBy { it.section }.map { (sectionId, sectionFilters) ->
            FilterSection(
                id = sectionId,
                isExclusive = sectionId == FilterSection.TIME_SLOT,
                isExpanded = sections.firstOrNull { it.id == sectionId }?.isExpanded ?: false,
                options = sectionFilters.groupBy { it.id }.map { (optionId, same) ->
                    FilterOption(
                        id = optionId,
                        label = same.last().label,
                        count = same.maxOf { it.count },
                        isSelected = same.any { it.isSelected },
                    )
                },
            )
        }

    /** The chosen options, as the search's filters. */
    fun activityFilters(sections: List<FilterSection>): List<ActivityFilter> =
        sections.flatMap { section ->
            section.options.filter { it.isSelected }.map { ActivityFilter(section.id, it.id, it.label, it.count, true) }
        }

    /** The first day of the chosen time slot, if one is chosen. */
    fun startDate(sections: List<FilterSection>): String? = selectedTimeSlot(sections)?.substringBefore('/')

    /** The last day of the chosen time slot, if one is chosen. */
    fun endDate(sections: List<FilterSection>): String? = selectedTimeSlot(sections)?.substringAfter('/')

    private fun selectedTimeSlot(sections: List<FilterSection>): String? =
        sections.firstOrNull { it.id == FilterSection.TIME_SLOT }?.options?.firstOrNull { it.isSelected }?.id

    fun hasSelectedFilters(sections: List<FilterSection>): Boolean = sections.any { section -> section.options.any { it.isSelected } }

    /** The same sections with nothing chosen. */
    fun getSections(sections: List<FilterSection>): List<FilterSection> =
        sections.map { section -> section.copy(options = section.options.map { it.copy(isSelected = false) }) }

    fun toggleExpanded(sections: List<FilterSection>, sectionId: String): List<FilterSection> =
        sections.map { if (it.id == sectionId) it.copy(isExpanded = !it.isExpanded) else it }

    /** An option can be chosen when activities have it; no option (any) always can. */
    fun isOptionAvailable(sections: List<FilterSection>, sectionId: String, optionId: String?): Boolean =
        optionId == null || sections.firstOrNull { it.id == sectionId }?.options?.firstOrNull { it.id == optionId }?.isAvailable == true

    /**
     * Chooses the option; in an exclusive section it replaces the one chosen before. No option
     * (any) clears the section.
     */
    fun selectOption(sections: List<FilterSection>, sectionId: String, optionId: String?, isExclusive: Boolean): List<FilterSection> =
        editSection(sections, sectionId) { option ->
            when {
                option.id == optionId -> option.copy(isSelected = true)
                isExclusive || optionId == null -> option.copy(isSelected = false)
                else -> option
            }
        }

    fun deselectOption(sections: List<FilterSection>, sectionId: String, optionId: String?): List<FilterSection> =
        editSection(sections, sectionId) { option -> if (optionId == null || option.id == optionId) option.copy(isSelected = false) else option }

    private fun editSection(sections: List<FilterSection>, sectionId: String, edit: (FilterOption) -> FilterOption) =
        sections.map { section -> if (section.id == sectionId) section.copy(options = section.options.map(edit)) else section }

    /**
     * The rows of a list from the first page of its search (none when it failed), with the refine
     * banner, if any, after the first few activities when [showBanner].
     */
    fun map(
        page: Int,
        result: ApiResult<ActivityPage<ActivityListing.ActivityListItem>>,
        banner: ActivityListItem.RefineSearchBanner?,
        showBanner: Boolean,
    ): List<ActivityListItem> {
        val rows: List<ActivityListItem> = when (result) {
            is ApiResult.ApiFailure -> emptyList()
            is ApiResult.ApiSuccess -> result.data.items.map { ActivityListItem.Activity(it) }
        }
        if (banner == null || !showBanner || page > 1) return rows
        val position = minOf(BANNER_POSITION, rows.size)
        return rows.take(position) + banner + rows.drop(position)
    }

    /** How far (km) the search reaches around its place, whatever its filters; 0 for anywhere. */
    fun mapDistance(radius: Int?, filters: List<ActivityFilter>?): Int = radius ?: 0

    companion object {
        private const val BANNER_POSITION = 3
    }
}
