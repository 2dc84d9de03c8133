/*
 * Drives a confirmation screen for redeeming an activity from a box. Store states arrive through
 * updateState, which refreshes two LiveData caches for the current box and activity and navigates
 * to the success screen once the current box is booked. Confirm dispatches a redeem action built
 * from the cached pair, while cancel and back clicks lead to navigation. bindClicks merges the
 * view's three click streams into one coded stream. The view observes the paired box and activity,
 * the connectivity state and the action LiveData.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.isBooked
import com.norvino.smartboxbeneficiary.extensions.isCurrentInfoUpdated
import com.norvino.smartboxbeneficiary.extensions.logSelfRedeemConfirmationAction
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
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

/**
 * fullActivityId supplies the box, product and activity ids used in navigation and tracking, while
 * experienceId is only forwarded to the success screen.
 */
class SelfRedeemConfirmationViewModel(
    application: Application,
    val fullActivityId: FullActivityId,
    val experienceId: String
) : BaseNorvinoBehaviourViewModel(application) {
    /**
     * Signals sent to the view; it is assigned through value, so assignments must happen on the
     * main thread.
     */
    val action = MutableLiveData<SelfRedeemAction>()
    /**
     * Filled with postValue, so reading value right after updateState may still return the
     * previous box.
     */
    internal val currentBoxLive = MutableLiveData<Box>()
    internal val currentActivityLive = MutableLiveData<Activity>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null
    /**
     * Pairs the box and activity caches and is exposed only through stateUpdatedLive.
     */
    private val stateUpdatedLiveSource: LiveData<Pair<Box, Activity>> =
        Transformations.map(zipLiveData(currentBoxLive, currentActivityLive)) { (box, activity) -> Pair(box, activity) }

    companion object {
        const val TAG = "SelfRedeemConfViewModel"
        /**
         * Codes that tag each click source in the merged stream built by bindClicks.
         */
        const val CONFIRM_CLICK = 1
        const val CANCEL_CLICK = 2
        const val NAVIGATION_CLICK = 3
    }

    init {
        // Registers the behaviour with the base class; its connectivityState feeds
        // connectivityStateLive.
        addBehaviour(connectivityBehaviour)
    }

    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        // The caches are refreshed before the booked check, and the base class is updated last.
        updateCurrentBoxAndActivity(newState)
        if (isAlreadyBooked(newState)) {
            goToSelfRedeemSuccess(newState)
        }
        super.updateState(newState)
    }

    private fun updateCurrentBoxAndActivity(state: NorvinoState) {
        // Posts only when isCurrentInfoUpdated holds for this screen's fullActivityId. If
        // currentActivityId is null, only the box is posted and the activity cache keeps its old
        // value.
        if (state.isCurrentInfoUpdated(fullActivityId)) {
            currentBoxLive.postValue(state.boxes.getCurrentBox())
            state.boxes.currentActivityId?.let {
                currentActivityLive.postValue(state.getSelfRedeemActivity(it))
            }
        }
    }

    /**
     * Returns false when the state has no current box.
     */
    private fun isAlreadyBooked(newState: NorvinoState): Boolean {
        val box = newState.boxes.getCurrentBox()
        return box != null && box.isBooked()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // Nothing to restore
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // Nothing to save
    }

    fun onPositiveDialogButtonClicked() {
        // Uses the cached pair, and multipleLet decides whether confirmation runs while either
        // value is still unset.
        multipleLet(currentBoxLive.value, currentActivityLive.value) { currentBox, currentActivity ->
            confirmButtonClicked(currentBox, currentActivity)
        }
    }

    fun onNegativeDialogButtonClicked() {
        // Nothing to do
    }

    /**
     * Dispatches the redeem action to the store first, then logs tracking with ids taken from
     * fullActivityId rather than from the box.
     */
    internal fun confirmButtonClicked(currentBox: Box, currentActivity: Activity) {
        callConfirmBooking(currentBox, currentActivity)
        TrackingManager.logSelfRedeemConfirmationAction(fullActivityId.productId, fullActivityId.activityId)
    }

    private fun callConfirmBooking(
        currentBox: Box,
        currentActivity: Activity
    ) {
        mainStore.dispatch(BoxesActions.redeemVoucher(currentBox, currentActivity))
    }

    internal fun cancelButtonClicked() {
        // Navigates to the box pass screen for fullActivityId.boxId before signalling the view
        // with CancelClickedAction.
        navigationBehaviour.goToScreen(ScreenEvent.GoToBoxPassScreen(fullActivityId.boxId))
        action.value = CancelClickedAction
    }

    fun bindClicks(confirmClick: Observable<Unit>, cancelClick: Observable<Unit>, navigationClick: Observable<Unit>) {
        // Removes any earlier subscription from disposables, so that rebinding replaces the
        // handlers instead of adding a second set.
        clickDisposable?.let { disposables.remove(it) }
        // Maps each source to its code and merges them, so one throttle covers confirm, cancel and
        // navigation clicks together.
        clickDisposable = Observable.merge(
            confirmClick.map { CONFIRM_CLICK },
            cancelClick.map { CANCEL_CLICK },
            navigationClick.map { NAVIGATION_CLICK }
        )
            .throttle()
            .subscribe(
                {
                    // For example, a cancel emission becomes 2 and reaches cancelButtonClicked;
                    // any other value matches no branch and is ignored.
                    when (it) {
                        CONFIRM_CLICK -> multipleLet(currentBoxLive.value, currentActivityLive.value) { box, activity ->
                            confirmButtonClicked(box, activity)
                        }
                        CANCEL_CLICK -> cancelButtonClicked()
                        NAVIGATION_CLICK -> backPressed()
                    }
                },
                {
                    // An Rx error ends the subscription, so no further clicks are handled until
                    // bindClicks is called again.
                    Log.v(TAG, "merge confirm and cancel got an exception", it)
                }
            ).addTo(disposables)
    }

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * The caches are filled through postValue and may lag behind newState here, so the activity id
     * falls back to newState.currentActivity, and the product id can be null.
     */
    private fun goToSelfRedeemSuccess(newState: NorvinoState) {
        TrackingManager.logSelfRedeemConfirmationAction(
            currentBoxLive.value?.productId,
            currentActivityLive.value?.id ?: newState.currentActivity?.id
        )
        // Posts navigation to the success screen, carrying both constructor ids.
        navigationBehaviour.postGoToScreen(
            ScreenEvent.GoToSelfRedeemSuccessScreen(
                fullActivityId, experienceId
            )
        )
    }

    /**
     * Computed on every read rather than stored, so each access wraps the source again.
     */
    val stateUpdatedLive: LiveData<Pair<Box, Activity>> get() = stateUpdatedLiveSource.distinctUntilChanged()

    /**
     * Also built on every read from the behaviour's connectivityState.
     */
    val connectivityStateLive: LiveData<Boolean> get() = connectivityBehaviour.connectivityState.distinctUntilChanged()
}
