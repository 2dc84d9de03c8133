/*
 * Backs the onboarding screen that comes before voucher scanning and puts back the box that was
 * current when the screen opened once the user leaves. The first state update records the current
 * box id, or an empty string if there is none. That id is kept across recreation through the saved
 * instance bundle. Each state update also clears any temporary box. Scan clicks and toolbar clicks
 * are merged into one throttled stream: a scan click opens automatic voucher input, and a toolbar
 * click runs the same path as a back press.
 */
package com.norvino.smartboxbeneficiary.views.voucherinputonboarding.viewmodels

import android.app.Application
import android.os.Bundle
import com.norvino.smartboxbeneficiary.extensions.hasTempBox
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlin.Unit

class VoucherInputOnboardingViewModel(application: Application) :BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "VoucherInputOnboardingViewModel"

        const val SAVED_CURRENT_BOX_ID = "$TAG.SAVED_CURRENT_BOX_ID"

        /**
         * These are tags for the merged click stream, so one subscriber can tell the two sources
         * apart.
         */
        const val SCAN_CLICK = 1
        const val TOOLBAR_CLICK = 2
    }

    // region lifecycle

    private var savedCurrentBoxId:String? = null

    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    init {
        // initialize behaviours
        addBehaviour(connectivityBehaviour)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // A missing bundle or key gives null, so the next state update captures the current box
        // again.
        savedCurrentBoxId = savedInstanceState?.getString(SAVED_CURRENT_BOX_ID)
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.putString(SAVED_CURRENT_BOX_ID, savedCurrentBoxId)
    }

    fun bindClicks(scanClick: Observable<Unit>, toolbarClick: Observable<Unit>) {
        clickDisposable?.let { disposables.remove(it) }
        // scan input box click
        clickDisposable = Observable
                .merge(scanClick.map { SCAN_CLICK }, toolbarClick.map { TOOLBAR_CLICK })
                .throttle()
                .subscribe({
                    // A single throttle covers the merged stream, so scan and toolbar clicks share
                    // one window instead of each being limited on its own.
                    when(it) {
                        SCAN_CLICK -> navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherAutoInputScreen())
                        TOOLBAR_CLICK -> backPressed()
                    }
                }, {
                    Log.v(TAG, "error in merge scan, toolbar click", it)
                })
                .addTo(disposables)

    }

    /**
     * If savedCurrentBoxId is null, no state has been seen yet and nothing is restored. For
     * example, with box "A" current at opening the saved id is "A", so leaving dispatches
     * UpdateCurrentBox with box A. With no box current at opening the saved id is "", so leaving
     * dispatches ClearCurrentBox.
     */
    fun backPressed() {

        // restore the current box as it was when the screen was opened
        savedCurrentBoxId?.let { id ->
            if(id.isBlank()) {
                mainStore.dispatch(BoxesActions.ClearCurrentBox)
            } else if (id.isNotBlank())
                // If the saved id is no longer in the boxes map, the current box is left as it is.
                currentState?.boxes?.boxes?.get(id)?.let {
                    mainStore.dispatch(BoxesActions.UpdateCurrentBox(it))
                }
        }

        navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
    }

    override fun updateState(newState: NorvinoState) {

        // remove the temp box
        if(newState.boxes.hasTempBox()) {
            // A temporary box is cleared on every update that still shows one.
            mainStore.dispatch(BoxesActions.ClearTempBox)
        }

        // will run once in the start of the component
        if(savedCurrentBoxId == null) {
            // orEmpty turns a missing current box into "", which keeps "no box at opening" apart
            // from null, meaning "not captured yet".
            savedCurrentBoxId = newState.boxes.currentBoxId.orEmpty()
        }

        super.updateState(newState)
    }

    // endregion
}
