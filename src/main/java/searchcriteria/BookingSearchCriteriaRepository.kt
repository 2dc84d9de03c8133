package searchcriteria

import geo.SearchLocation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import wv.ActivitySearchCriteria

/**
 * The criteria of the booking search: those in force ([saved]), by which the activities are
 * listed, and the ones being edited in the refine-search panel ([temp]), until shown or dismissed.
 * A search starts anywhere, on any day, without filters.
 */
class BookingSearchCriteriaRepository {

    val saved: MutableStateFlow<ActivitySearchCriteria> = MutableStateFlow(ActivitySearchCriteria(location = ANYWHERE))
    val temp: MutableStateFlow<ActivitySearchCriteria?> = MutableStateFlow(null)

    fun update(change: (ActivitySearchCriteria) -> ActivitySearchCriteria) = saved.update(change)

    companion object {
        val ANYWHERE = SearchLocation()
    }
}
