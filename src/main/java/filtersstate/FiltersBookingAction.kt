package filtersstate

/** What the filters screen asks of its host. */
sealed class FiltersBookingAction {
    /** The filters are applied (or the screen closed): leave the screen. */
    object ApplyFiltersAction : FiltersBookingAction()
}
