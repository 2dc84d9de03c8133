/*
 * Reacts to a new arrival date by replacing the search tuple held in the view model, so a new
 * search is requested with the updated filter for the box, the new date, the current box and the
 * current connectivity state.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import androidx.lifecycle.Observer

import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Quadruple

import org.threeten.bp.LocalDate

internal class ArrivalDateObserver(private val model: BoxMapViewModel): Observer<LocalDate?>{
    override fun onChanged(arrivalDate: LocalDate?) {
        multipleLet(model.searchArrivalCurrentBoxLive.value, model.currentBoxLive.value)
        { (_, oldArrivalDate), box ->
            Log.d(
                "BoxMapViewModel",
                "searchArrivalCurrentBoxLive::arrivalDateLive oldArrivalDate($oldArrivalDate) arrivalDate($arrivalDate)"
            )

            // The tuple is rewritten only when the date differs from the one it already holds, so
            // setting the same date again does not wake the tuple's observers a second time.
            if (oldArrivalDate != arrivalDate) {
                model.searchArrivalCurrentBoxLive.value = Quadruple(
                    model.getUpdatedFilter(box),
                    arrivalDate,
                    box,
                    model.connectivityStateLive.value
                )
            }
        }
    }
}
