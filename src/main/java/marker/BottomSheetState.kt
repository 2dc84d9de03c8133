package marker

/** The map's bottom sheet: whether it shows, and how much of it shows while collapsed (dp). */
data class BottomSheetState(val isVisible: Boolean = true, val peekHeight: Int = 0)
