package refinesearch

/**
 * The refine-search panel: where the activities are searched (and, for activities booked on a
 * day, which days), each shown by its text, or by the default text resource while unset.
 */
sealed class RefineSearchState {
    abstract val isLoading: Boolean
    abstract val location: String?
    open val label: String? = null

    /** Only the place can be refined. */
    data class LocationOnly(
        override val isLoading: Boolean,
        override val location: String?,
        val locationText: Int,
        val onLocationClicked: () -> Unit,
        val onLocationDismiss: () -> Unit,
        val onLocationSelect: () -> Unit,
    ) : RefineSearchState()

    /** The place and the days can be refined, then searched. */
    data class Active(
        override val isLoading: Boolean,
        override val location: String?,
        val locationText: Int,
        override val label: String?,
        val labelText: Int?,
        val onLabelClicked: () -> Unit,
        val onLabelDismiss: () -> Unit,
        val onDateSelect: () -> Unit,
        val onSearchClicked: () -> Unit,
    ) : RefineSearchState()
}
