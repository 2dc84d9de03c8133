/*
 * View model for the retail homepage. It registers a ConnectivityBehaviour when it is built and
 * exposes that behaviour's connectivity state as LiveData. A throttled click stream is turned into
 * navigation to the voucher auto input screen, and back presses go through the inherited
 * goBackOneScreen. Both saved-state hooks do nothing, so no state survives process recreation.
 */
package com.norvino.smartboxbeneficiary.views.retailhomepage.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData

import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

import kotlin.Unit

class RetailHomepageViewModel(application: Application) :
    BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "RetailHomepageViewModel"
    }

    private val connectivityBehaviour = ConnectivityBehaviour()

    /**
     * Registers the behaviour once, at construction, so its connectivity state can be read by
     * getConnectivityStateLive.
     */
    init {
        addBehaviour(connectivityBehaviour)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }

    fun bindHomepageClick(clicksThrottle: Observable<Unit>) {
        // The subscription is added to the inherited disposables. An error is only logged, and in
        // RxJava an error ends the stream, so later clicks no longer navigate.
        clicksThrottle.subscribe({
            navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherAutoInputScreen())
        }, {
            Log.v(TAG, "error in bindHomepageClick", it)
        }).addTo(disposables)
    }

    fun getConnectivityStateLive(): LiveData<Boolean> = connectivityBehaviour.connectivityState.distinctUntilChanged()

    fun backPressed() {
        goBackOneScreen()
    }
}
