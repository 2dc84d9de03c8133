/*
 * Backs the box screen shown before the register and login choices. It maps merged click streams
 * to navigation events, mirrors the store's temporary box into LiveData, and tracks connectivity
 * through an added behaviour. The source type given at construction is kept and forwarded only to
 * register navigation. Toolbar clicks and back presses take the same route: they clear the
 * temporary box and open voucher input onboarding.
 */
package com.norvino.smartboxbeneficiary.views.boxdetailsbefore.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.logLoginClickedAction
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class BoxDetailsBeforeViewModel(application: Application,
                                sourceType : Int) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "BoxDetailsBeforeViewModel"

        const val TOOLBAR_CLICK : Int = 1
        const val REGISTER_CLICK : Int = 2
        const val LOGIN_CLICK : Int = 3
    }

    private val currentBoxLive = MutableLiveData<Box>()
    /**
     * This is set in init, so it is normally non-null when read.
     */
    private val sourceTypeLiveData = MutableLiveData<Int>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    init{
        sourceTypeLiveData.value = sourceType
        addBehaviour(connectivityBehaviour)
    }

    fun bindClicks(toolbarClick: Observable<Unit>,
                   registerClick: Observable<Unit>,
                   loginClick: Observable<Unit>){
        // CompositeDisposable.remove also disposes the old subscription. A recreated activity
        // rebinding to the retained view model therefore doesn't leave clicks from stale views
        // live.
        clickDisposable?.let { disposables.remove(it) }
        // The three click streams are merged so one throttle covers them all. An error ends the
        // whole subscription, and later clicks are ignored. Each call replaces the previous
        // subscription.
        clickDisposable = Observable
            .merge(toolbarClick.map { TOOLBAR_CLICK },
                registerClick.map { REGISTER_CLICK },
                loginClick.map { LOGIN_CLICK })
            .throttle()
            .subscribe(
                {
                    // The stream only ever emits the three constants, so no other branch is
                    // needed.
                    when(it){
                        TOOLBAR_CLICK -> redirectToAutoScan()
                        REGISTER_CLICK -> redirectToRegisterBeneficiary()
                        LOGIN_CLICK -> redirectToLogin()
                    }
                },
                { error ->
                    Log.v(TAG, "There was an error in merge of toolbar, register, login", error)
                }
            ).addTo(disposables)
    }

    private fun redirectToLogin() {
        TrackingManager.logLoginClickedAction()
        navigationBehaviour.goToScreen(ScreenEvent.GoToLoginScreen)
    }

    private fun redirectToRegisterBeneficiary() {
        // For example, if the activity was opened without the extra, 1 is forwarded here.
        navigationBehaviour.goToScreen(ScreenEvent.GoToRegisterBeneficiaryScreen(sourceTypeLiveData.value?:1))
    }

    private fun redirectToAutoScan(){
        // The temporary box is cleared in the store before leaving, so the next screen starts
        // without it.
        mainStore.dispatch(BoxesActions.ClearTempBox)
        navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputOnboardingScreen(true))
    }

    fun getCurrentBox(): LiveData<Box> {
        return currentBoxLive
    }

    fun backPressed(){
        redirectToAutoScan()
    }

    override fun updateState(newState: NorvinoState) {
        // postValue works from any thread. If several posts arrive before the main thread runs,
        // only the last is delivered, and a null tempBox reaches the activity, which ignores it.
        currentBoxLive.postValue(newState.boxes.tempBox)
        super.updateState(newState)
    }

    fun getConnectivityStateLive(): LiveData<Boolean> = connectivityBehaviour.connectivityState.distinctUntilChanged()

    /**
     * Both are no-ops because the state comes from the store and the constructor argument.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
}
