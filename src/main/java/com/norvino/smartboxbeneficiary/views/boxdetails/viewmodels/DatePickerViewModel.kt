/*
 * Backs a date picker. arrivalDate starts at initialArrivalDate and is then changed by the view,
 * while the optional availability map decides which dates allow a stay. The selected date is
 * zipped with the connectivity state of the ConnectivityBehaviour registered in init, so the view
 * can react to both at once. bindClicks merges close, select and clear clicks into one
 * subscription. That subscription reports one outcome through dateSelectionLive: the original
 * date, the current choice or null.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import org.threeten.bp.LocalDate

class DatePickerViewModel(
    application: Application,
    val title: String? = null,
    val initialArrivalDate: LocalDate? = null,
    val stayDuration: Int? = null,
    val availability: Map<org.threeten.bp.LocalDate, DateAvailability>? = null
) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "DatePickerViewModel"
        // These are effectively enums for use within the merged clicks
        const val CLOSE_CLICK = 1
        const val SELECT_CLICK = 2
        const val CLEAR_CLICK = 3
    }

    val arrivalDate = MutableLiveData<LocalDate?>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    /**
     * Pairs the arrival date with connectivity. A null combined value stays null; anything else is
     * copied into a new Pair.
     */
    private val arrivalDateConnectivityLive = Transformations.map(arrivalDate.zipLiveData(connectivityBehaviour.connectivityState)) {
        it?.let { pair -> Pair(pair.first, pair.second) }
    }

    private val dateSelectionLive = SingleLiveEvent<LocalDate?>()

    init {
        arrivalDate.value = initialArrivalDate

        addBehaviour(connectivityBehaviour)
    }

    /**
     * Example: a null date gives false, and a date missing from the map, or any date when the map
     * is null, gives true. A date whose status is neither AVAILABLE nor PROVISIONAL gives false.
     */
    fun isStayPossible(date: org.threeten.bp.LocalDate? = null): Boolean {
        val stayStatus = getStayStatus(date)
        // A date without availability information is treated as possible
        return (date != null && stayStatus == null) || stayStatus == DateAvailability.Status.AVAILABLE || stayStatus == DateAvailability.Status.PROVISIONAL
    }

    fun getStayStatus(date: org.threeten.bp.LocalDate? = null): DateAvailability.Status? {
        // Null when the date is null, when availability is null, or when the map has no entry for
        // the date.
        return date?.let { availability?.get(it)?.stayStatus }
    }

    fun getDateConnectivityLive(): LiveData<Pair<LocalDate?, Boolean>> {
        // The pair passes through distinctUntilChanged before it reaches the view.
        return arrivalDateConnectivityLive.distinctUntilChanged()
    }

    fun bindClicks(
        navigationClicksThrottle: Observable<Unit>,
        selectClicksThrottle: Observable<Unit>,
        clearClicksThrottle: Observable<Unit>
    ) {
        // The earlier subscription is removed from the CompositeDisposable, which disposes it, so
        // repeated binding does not report a click twice.
        clickDisposable?.let { disposables.remove(it) }
        val merge = Observable.merge(
            listOf(
                navigationClicksThrottle.map { CLOSE_CLICK },
                selectClicksThrottle.map { SELECT_CLICK },
                clearClicksThrottle.map { CLEAR_CLICK }
            )
        )

        // If the merged stream errors, it is only logged at verbose level and the subscription
        // ends; later clicks are dropped until bindClicks runs again.
        clickDisposable = merge.subscribe({
            when (it) {
                CLOSE_CLICK -> {
                    // Closing throws away the user's choice and reports initialArrivalDate, which
                    // may itself be null.
                    dateSelectionLive.value = initialArrivalDate
                }

                SELECT_CLICK -> {
                    // setValue requires the main thread, so the click observables must emit there.
                    dateSelectionLive.value = arrivalDate.value
                }

                CLEAR_CLICK -> {
                    dateSelectionLive.value = null
                }
            }
        }, {
            Log.v(TAG, "There was a problem in merge", it)
        }).addTo(disposables)
    }

    fun getDateSelectionListener(): LiveData<LocalDate?> {
        return dateSelectionLive
    }

    /**
     * Nothing is saved or restored here, so arrivalDate gets its value only from init, which sets
     * initialArrivalDate.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun saveInstanceState(savedInstanceState: Bundle?) {}
}
