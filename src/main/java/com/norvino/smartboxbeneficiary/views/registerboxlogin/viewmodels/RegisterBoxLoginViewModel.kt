/*
 * Turns the view's register, login and logo long-press streams into navigation requests and
 * analytics events, and registers a connectivity behaviour whose state the view observes. The view
 * passes its click observables to bindClicks and bindLogoLongClick. Each of these first takes its
 * previous subscription out of the shared disposables before subscribing again, so binding twice
 * does not keep two live handlers. Register and login clicks share one merged, throttled stream.
 * Saving and restoring instance state do nothing.
 */
package com.norvino.smartboxbeneficiary.views.registerboxlogin.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.isRetailAssistantToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.logLoginClickedAction
import com.norvino.smartboxbeneficiary.extensions.logRegisterBoxClickedAction
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class RegisterBoxLoginViewModel(application: Application) :
    BaseNorvinoBehaviourViewModel(application) {
    /**
     * Added to the base class in init; its connectivityState is what connectivityStateLive
     * exposes.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Kept so a later bindClicks call can remove the earlier merged subscription from disposables
     * before replacing it.
     */
    private var clickDisposable: Disposable? = null
    /**
     * Same role as clickDisposable, for the logo long-press subscription.
     */
    private var logoDisposable: Disposable? = null

    /**
     * The getter calls distinctUntilChanged again on every access instead of caching the result,
     * so a view should read it once and observe that instance.
     */
    val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    init {
        addBehaviour(connectivityBehaviour)
    }

    // If we have enabled the Retail Assistant toggle from Firebase, then allow users to go to the Norvino Retail Assistant screens by long clicking on the logo.
    fun bindLogoLongClick(longClicks: Observable<Unit>) {
        logoDisposable?.let { disposables.remove(it) }
        logoDisposable = longClicks.subscribe(
            {
                // The remote flag is checked on each long press rather than at bind time, so a
                // config change affects later presses without binding again.
                if (FirebaseRemoteConfiguration.isRetailAssistantToggleEnabled) {
                    navigationBehaviour.goToScreen(ScreenEvent.GoToRetailLoginScreen)
                }
            },
            { error -> Log.v(TAG, "error in bindLogoLongClick", error) })
            .addTo(disposables)
    }

    fun bindClicks(registerClick: Observable<Unit>, loginClick: Observable<Unit>) {
        clickDisposable?.let { disposables.remove(it) }
        // Mapping each source to its own code lets one throttle and one subscriber cover both
        // buttons; the when below branches on that code.
        clickDisposable = Observable.merge(registerClick.map { REGISTER_CLICK }, loginClick.map { LOGIN_CLICK })
            .throttle()
            .subscribe(
                {
                    when (it) {
                        REGISTER_CLICK -> {
                            navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputOnboardingScreen())
                            TrackingManager.logRegisterBoxClickedAction()
                        }
                        LOGIN_CLICK -> {
                            navigationBehaviour.goToScreen(ScreenEvent.GoToLoginScreen)
                            TrackingManager.logLoginClickedAction()
                        }
                    }
                },
                { error -> Log.v(TAG, "error in merge of registerClick and loginClick", error) })
            .addTo(disposables)
    }

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * Nothing is saved because the only state is subscriptions, which the view rebuilds by binding
     * again.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    companion object {
        const val TAG = "RegisterBoxLoginViewModel"
        const val REGISTER_CLICK = 1
        const val LOGIN_CLICK = 2
    }
}
