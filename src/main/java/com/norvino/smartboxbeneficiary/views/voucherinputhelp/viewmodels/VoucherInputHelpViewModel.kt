/*
 * Holds the state of a help screen for voucher input. The source type given at construction is
 * exposed as observable data, and close clicks bound from the view navigate back one screen. The
 * connectivity behaviour is registered at creation, and back presses from the view go through
 * goBackOneScreen.
 */
package com.norvino.smartboxbeneficiary.views.voucherinputhelp.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlin.Unit

class VoucherInputHelpViewModel(application: Application, sourceType: Int) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "VoucherInputHelpViewModel"
    }

    // region live data

    private val sourceTypeLiveData = MutableLiveData<Int>()

    /**
     * Read-only view of the source type, which is set in init and not changed afterwards.
     */
    val sourceTypeInfo: LiveData<Int> = sourceTypeLiveData

    // endregion

    // region lifecycle

    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    init {
        // initialize behaviours
        addBehaviour(connectivityBehaviour)

        sourceTypeLiveData.value = sourceType
    }

    // endregion

    // region processes

    fun bindClicks(closeClick: Observable<Unit>) {
        // Removes the subscription from any earlier call from disposables before this field is
        // replaced, so binding again leaves only the newest close stream tracked here.
        clickDisposable?.let { disposables.remove(it) }
        // close click
        clickDisposable = closeClick
                .subscribe({
                    navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
                }, {
                    // Errors on the close stream are only logged, and no navigation happens for
                    // them.
                    Log.v(TAG, "Error in close click", it)
                })
                .addTo(disposables)
    }

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * The source type arrives through the constructor each time, so no instance state is kept
     * here.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }

    // endregion
}
