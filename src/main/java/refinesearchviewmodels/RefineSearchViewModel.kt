package refinesearchviewmodels

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchParameters
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.routing.IRouteCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSearchCommand
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import eventhandlers.UiEventHolder
import events.UiEvent
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import lifecycleutils.asLiveData
import org.threeten.bp.LocalDate
import refinesearchstates.RefineSearchState

/**
 * A refined search of a box's activities: the place (chosen in the program's search screen) and,
 * for a stay, the arrival date; submitted, the screen closes with them. The box is the user's box
 * of the program's store.
 */
class RefineSearchViewModel(
    application: Application,
    private val parameters: RefineSearchParameters
) : BaseNorvinoBehaviourViewModel(application) {

    private val uiEvents = UiEventHolder().also { addBehaviour(it) }

    private val state = BehaviorSubject.createDefault(
        RefineSearchState(box = mainStore.state.boxes.boxes[parameters.code], isRefineSearchRequested = true)
    )

    val stateStream: Observable<RefineSearchState> = state.distinctUntilChanged()

    private fun update(change: RefineSearchState.() -> RefineSearchState) = state.onNext(state.value!!.change())

    /** The close button and a tap outside the criteria close the refined search unchanged. */
    fun bindCloseClicks(closeClicks: Observable<Any>, outsideClicks: Observable<Any>) {
        Observable.merge(closeClicks, outsideClicks).subscribe { uiEvents.send(UiEvent.Back) }.addTo(disposables)
    }

    /** Opens the program's search of places; its result comes back through setFilterInformation. */
    fun requestLocationSearch() {
        val destination: (Activity) -> IRouteCommand = { OpenSearchCommand(it, boxId = parameters.code) }
        uiEvents.send(UiEvent.Dialog(destination))
    }

    fun requestDatePicker() = update { copy(isDatePickerRequested = true) }

    fun onDatePickerClosed() = update { copy(isDatePickerRequested = false) }

    fun setDate(date: LocalDate?) = update { copy(date = date, isDatePickerRequested = false) }

    fun setFilterInformation(filterInformation: FilterInformation) = update { copy(filterInformation = filterInformation) }

    fun submit() = update { copy(isFinished = true) }

    /**
     * The last day the date picker offers: the box's expiration day, or [default] when the box has
     * none or it is already past it.
     */
    fun getDefaultDate(box: Box, default: LocalDate): LocalDate =
        box.expirationDate?.toLocalDate()?.takeIf { it.isAfter(default) } ?: default

    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
}

/**
 * The criteria of a refined search of a box that is not a stay: only the place.
 */
class RefineSearchNonStayViewModel(
    application: Application,
    private val refineSearchViewModel: RefineSearchViewModel,
    parameters: RefineSearchParameters
) : androidx.lifecycle.AndroidViewModel(application) {

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    val refineSearchState = refineSearchViewModel.stateStream.asLiveData()

    fun bindInputClicks(locationClicks: Observable<Any>, submitClicks: Observable<Any>) {
        locationClicks.subscribe { refineSearchViewModel.requestLocationSearch() }.addTo(disposables)
        submitClicks.subscribe { refineSearchViewModel.submit() }.addTo(disposables)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
