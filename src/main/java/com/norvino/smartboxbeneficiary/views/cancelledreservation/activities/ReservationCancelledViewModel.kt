/*
 * Turns the cancelled-reservation screen's two click streams into navigation to the homepage.
 * bindClicks merges both streams and tags each click with a constant. It keeps one subscription at
 * a time in clickDisposable, which is also tracked in disposables.
 */
package com.norvino.smartboxbeneficiary.views.cancelledreservation.activities

import android.app.Application
import android.os.Bundle
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class ReservationCancelledViewModel(
    application: Application
) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "ReservationCancelledViewModel"
        const val CLOSE_CLICK = 1
        const val DONE_CLICK = 2
    }

    private var clickDisposable: Disposable? = null

    /**
     * Nothing to save or restore: the screen holds no state beyond the click binding.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) { }
    override fun saveInstanceState(savedInstanceState: Bundle?) { }

    fun bindClicks(
        closeClick: Observable<Unit>,
        doneClick: Observable<Unit>
    ) {
        // Removes the previous binding, so binding again after activity recreation leaves only one
        // subscription listening to the current views.
        clickDisposable?.let { disposables.remove(it) }
        clickDisposable = Observable.merge(
            closeClick.map { CLOSE_CLICK },
            doneClick.map { DONE_CLICK })
            .throttle()
            .subscribe({ integer ->
                if (integer == CLOSE_CLICK || integer == DONE_CLICK) {
                    goToHomepage()
                }
            }, {
                // Errors from either stream are only logged. The subscription then ends, and later
                // clicks do nothing until bindClicks runs again.
                Log.v(TAG, "There was an error in the merge of closeClick, doneClick", it)
            })
            .addTo(disposables)
    }

    private fun goToHomepage() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())
    }
}
