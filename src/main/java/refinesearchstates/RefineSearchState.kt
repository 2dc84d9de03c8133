package refinesearchstates

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import org.threeten.bp.LocalDate

/**
 * The state of a refined search: the box searched, the place and date chosen so far, and which step
 * is asked for (the criteria, the date picker, or the end).
 */
data class RefineSearchState(
    val box: Box? = null,
    val filterInformation: FilterInformation = FilterInformation(),
    val date: LocalDate? = null,
    val isRefineSearchRequested: Boolean = false,
    val isDatePickerRequested: Boolean = false,
    val isFinished: Boolean = false
)
