/*
 * Keeps one self-redeem activity card in step with the shared store, adding on top of the pager
 * base class an error flag, a delivery-handle visibility flag and the continue-button navigation.
 * On creation it asks the box and activity services to fetch the current box and then the current
 * self-redeem activity, or goes back one screen if the store has no current box. Each store update
 * posts the current activity and may raise the error flag before the base class refreshes the box
 * and activity pair. The screen must call bindClicks to wire its continue button.
 */
package com.norvino.smartboxbeneficiary.views.selfredeempager.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.models.isCompleted
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import org.koin.android.ext.android.get

class SelfRedeemCardViewModel(application: Application, fullActivityId: FullActivityId) :
    SelfRedeemPagerViewModel(
        application,
        fullActivityId
    ) {

    companion object {
        const val TAG = "SelfRedeemCardViewModel"
    }

    /**
     * A second connectivity behaviour, separate from the private one the base class also
     * registers; connectivityStateLive reads only this one.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Only ever posted true, so once a box error is seen the flag stays set for the life of this
     * view model.
     */
    private val mutableHasError = MutableLiveData<Boolean>()
    /**
     * Kept so that a later bindClicks can drop the previous button subscription before adding a
     * new one.
     */
    private var clickDisposable: Disposable? = null

    // Only known for completed activities: true when the booking flow is delivery
    val handleVisibilityLive: LiveData<Boolean?> =
        Transformations.map(currentActivityLive) {
            // For example, an activity that is not completed, or no activity at all, maps to null
            // rather than false.
            if (it != null && it.isCompleted()) {
                it.beneficiaryBookingFlow == Activity.BeneficiaryBookingFlow.DELIVERY
            } else null
        }

    init {
        addBehaviour(connectivityBehaviour)

        val boxes = mainStore.state.boxes
        // The fetch runs once, from the box id the store holds at construction time.
        boxes.currentBoxId?.let {
            NorvinoApplication.instance.get<BoxesService>()
                .retrieveBox(it)
                .flatMap { box ->
                    val currentActivityId = mainStore.state.boxes.currentActivityId

                    // The activity is looked up in the store's current state when the box arrives,
                    // not when the view model was built.
                    val activity =
                        if (currentActivityId != null)
                            mainStore.state.getSelfRedeemActivity(currentActivityId)
                        else
                            null

                    return@flatMap activity?.let { notNullActivity ->
                        NorvinoApplication.instance.get<ActivitiesService>()
                            .retrieveActivity(box, notNullActivity.id)
                    }
                }
                .subscribe({
                    // The subscriber only logs; the fetched box and activity are not used here.
                    Log.v(TAG, "Received Most Recent")
                }, {
                    Log.v(TAG, "There was an error retrieving most recent", it)
                }).addTo(disposables)
        } ?: run {
            // Without a current box there is nothing to show, so the card leaves the screen.
            navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
        }
    }

    override fun updateState(newState: NorvinoState) {
        newState.boxes.currentActivityId?.let {
            // With no current activity id nothing is posted, and the last activity shown stays.
            updateCurrentActivity(newState.getSelfRedeemActivity(it))
        }
        updateError(newState)
        super.updateState(newState)
    }

    private fun updateCurrentActivity(activity: Activity?) {
        currentActivityLive.postValue(activity)
    }

    private fun updateError(state: NorvinoState) {
        if (state.boxes.error != null) mutableHasError.postValue(true)

    }

    /**
     * These empty overrides replace the base class versions, so saving and restoring do nothing
     * and log nothing.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    fun bindClicks(continueButton: Observable<Unit>) {
        // CompositeDisposable.remove also disposes the old subscription, so calling bindClicks
        // again never leaves two navigations per click.
        clickDisposable?.let { disposables.remove(it) }
        clickDisposable = continueButton.subscribe {
            // Every click emission navigates to the confirmation screen for the activity id this
            // view model was created with.
            navigationBehaviour.goToScreen(ScreenEvent.GoToSelfRedeemConfirmationScreen(fullActivityId))
        }.addTo(disposables)
    }

    /**
     * The getter runs on every read, so a caller should read it once and keep the result.
     */
    val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    val hasError: LiveData<Boolean> get() = mutableHasError
}
