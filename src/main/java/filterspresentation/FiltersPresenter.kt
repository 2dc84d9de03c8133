package filterspresentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import filtermodel.Filter
import kf.StatePersistence
import viewstate.BaseViewState

sealed class FiltersState : BaseViewState {
    /** Each filter with the values already applied. */
    data class Loaded(val sections: List<Section>) : FiltersState()

    data class Section(val filter: Filter, val selected: Set<String>)
}

/** The filters of the product list, with those applied when the screen opened. */
class FiltersPresenter : ViewModel(), StatePersistence<FiltersState> {

    private val mutableState = MutableLiveData<FiltersState>()
    override val state: LiveData<FiltersState> get() = mutableState

    fun setFilters(available: List<Filter>, applied: Map<String, List<String>>) {
        mutableState.value = FiltersState.Loaded(available.map { FiltersState.Section(it, applied[it.key].orEmpty().toSet()) })
    }
}
