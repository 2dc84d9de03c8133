/*
 * Backs the Box Pass screen: it mirrors the store's current box into LiveData, turns the screen's
 * click streams into card flips, share events and navigation, and sends location-permission
 * results to the map or list screen. Close clicks and backPressed() both go through
 * backPressedLive, whose handler in backPress turns a flipped card back over before leaving the
 * screen. Store updates arrive through updateState, and connectivity changes re-run the
 * current-box check while updateCurrentBox is observed. bindClicks must be called with the view's
 * streams before any click has an effect.
 */
package com.norvino.smartboxbeneficiary.views.boxpass.viewmodels

import android.app.Application
import android.location.Location
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.isCurrentBoxUpdated
import com.norvino.smartboxbeneficiary.extensions.logLocationServicesAcceptanceAction
import com.norvino.smartboxbeneficiary.extensions.logLocationServicesRejectionAction
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.NavigationContainerActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class BoxPassViewModel(application: Application, val currentBoxId: String) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "BoxPassViewModel"
        /**
         * Integer codes that tag each merged click so one subscriber can tell them apart; the
         * values only need to be distinct.
         */
        const val CLOSE_CLICK = 1
        const val MISSING_INFO_UPDATE_CLICK = 2
        const val FLIP_CARD_CLICK = 3
        const val BACK_FLIP_CARD_CLICK = 4
        const val SHARE_CLICK = 5
    }

    /**
     * Starts with no value; flipCard and the back handler treat null as not flipped.
     */
    private val isCardFlipped: MutableLiveData<Boolean> = MutableLiveData()
    private val shareLive: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val backPress: MediatorLiveData<Unit> = MediatorLiveData()
    private val backPressedLive: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val mutableCurrentBoxLive: MutableLiveData<Box> = MutableLiveData()
    /**
     * Registered with addBehaviour in init; its connectivityState feeds both
     * getConnectivityStateLive and the updateCurrentBox map.
     */
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Holds the current click subscription so that a later bindClicks call can take it out of
     * disposables.
     */
    private var clickDisposable: Disposable? = null

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    init {
        // The handler runs only while backPress has an active observer, because a MediatorLiveData
        // observes its sources only then; it sets no value itself, so observers of getBackPressed
        // receive nothing. When the card is flipped, back turns it over instead of leaving: for
        // example, true becomes false and the screen stays.
        backPress.addSource(backPressedLive, {
            when (isCardFlipped.value ?: false) {
                true -> flipCard()
                false -> navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
            }
        })

        //// Connectivity
        addBehaviour(connectivityBehaviour)

        // Checks the box once at construction; the same call is repeated on each connectivity
        // change.
        mainStore.state.isCurrentBoxUpdated(currentBoxId)
    }

    override fun updateState(newState: NorvinoState) {
        updateCurrentBox(newState)

        super.updateState(newState)
    }

    /**
     * Updates internal Box object
     *
     * @param state
     */
    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox = state.boxes.getCurrentBox()
        Log.v(TAG, "updateState $currentBox")
        // postValue lets this run off the main thread; observers read it through
        // getCurrentBoxLive, which filters repeated values.
        mutableCurrentBoxLive.postValue(currentBox)
    }

    /**
     * Sets the observers for each different action and sets up the response to them. Everything is merged
     * and throttled before being handled.
     *
     * @param boxPassCloseClick closes the view
     * @param boxPassMissingInfoUpdateClick changes the view to edit the presented info
     * @param boxPassFlipClick flips the Box Pass view
     * @param boxPassBackFlipClick flips the Box Pass view
     * @param boxPassShareClick triggers an action to share Beneficiary info
     */
    fun bindClicks(boxPassCloseClick: Observable<Unit>,
                   boxPassMissingInfoUpdateClick: Observable<Unit>,
                   boxPassFlipClick: Observable<Unit>,
                   boxPassBackFlipClick: Observable<Unit>,
                   boxPassShareClick: Observable<Unit>) {
        // On a rebind, this takes the previous subscription out of disposables so that only the
        // newest set of streams stays registered.
        clickDisposable?.let { disposables.remove(it) }

        // Each stream is mapped to its code and merged, so clicks from all five buttons share one
        // throttle and one handler.
        clickDisposable = Observable.merge(listOf(
                // -- Close Click
                boxPassCloseClick.map {
                    CLOSE_CLICK
                },

                // -- Missing Info Click
                boxPassMissingInfoUpdateClick.map {
                    MISSING_INFO_UPDATE_CLICK
                },

                // -- Flip card Click
                boxPassFlipClick.map {
                    FLIP_CARD_CLICK
                },

                boxPassBackFlipClick.map {
                    BACK_FLIP_CARD_CLICK
                },

                // -- Share Click
                boxPassShareClick.map {
                    SHARE_CLICK
                }
        )).throttle()
                .subscribe({
                        when (it) {
                            // Close goes through the back-press path, so a flipped card is turned
                            // over rather than the screen being closed.
                            CLOSE_CLICK -> backPressedLive.call()
                            MISSING_INFO_UPDATE_CLICK ->
                                navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherConfirmationCodeInputScreen)

                            // Front and back flip clicks both toggle, so either one just inverts
                            // the current state.
                            FLIP_CARD_CLICK -> flipCard()
                            BACK_FLIP_CARD_CLICK -> flipCard()
                            SHARE_CLICK -> shareLive.postValue(Unit)
                        }

                }, {
                    // An error ends the merged stream, so no later clicks are handled until
                    // bindClicks is called again.
                    Log.v(TAG, "There was an error in the merge of boxPassCloseClick, boxPassMissingInfoUpdateClick, boxPassFlipClick, boxPassBackFlipClick, boxPassShareClick")
                }
                )
                .addTo(disposables)
    }

    private fun flipCard() {
        val flipped = isCardFlipped.value ?: false
        // setValue must run on the main thread; a null current value counts as unflipped, so the
        // first flip yields true.
        isCardFlipped.value = !flipped
    }

    fun backPressed() {
        backPressedLive.call()
    }

    /**
     * @return the current Box Pass card state flipped or not
     */
    fun getCardState(): LiveData<Boolean> = isCardFlipped

    /**
     * @return share Beneficiary information
     */
    fun getSharePressed(): LiveData<Unit> = shareLive

    /**
     *
     * @return the current Box Object
     */
    fun getCurrentBoxLive(): LiveData<Box> = mutableCurrentBoxLive.distinctUntilChanged()

    /**
     * @return the connectivity state
     */
    fun getConnectivityStateLive(): LiveData<Boolean> = connectivityBehaviour.connectivityState.distinctUntilChanged()


    fun locationPermissionGranted(locationSingle: Single<Location>) {
        Log.d(TAG, "Location permission granted")
        TrackingManager.logLocationServicesAcceptanceAction()

        // Work is subscribed on the io scheduler and results are observed on the main thread, so
        // navigation happens there. On success, the location is stored before the map opens. On
        // error, the viewed-activities list is refreshed and the list screen opens, the same as
        // when permission is rejected.
        locationSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                Log.e(TAG, "Location permission granted -> getLocation : An error has occured")
                                updateListOfViewedActivities()
                                goToList()
                            }, onSuccess = {
                                updateCurrentLocation(it)
                                goToMap()
                            }).addTo(disposables)
    }

    fun locationPermissionRejected() {
        Log.d(TAG, "Location permission rejected")
        TrackingManager.logLocationServicesRejectionAction()
        updateListOfViewedActivities()
        goToList()
    }

    private fun updateCurrentLocation(location: Location) {
        mainStore.dispatch(NavigationContainerActions.SetData(location))
    }

    private fun goToList() {
        navigationBehaviour.goToScreen(
                ScreenEvent.GoToSelfRedeemActivitiesListScreen(currentBoxId))
    }

    private fun goToMap() {
        // Clears the current search and activities before the map opens; the list path skips this
        // step.
        clearCurrentSearchAndActivities()
        navigationBehaviour.goToScreen(
                ScreenEvent.GoToSelfRedeemActivitiesMapScreen(currentBoxId))
    }

    /**
     * Updates the Activity list inside the store
     */
    private fun updateListOfViewedActivities() {
        mainStore.dispatch(BoxesActions.RetrieveCalledViewedActivities)
    }

    fun getBackPressed(): LiveData<Unit> = backPress

    // Re-checks the current box whenever the connectivity state changes
    val updateCurrentBox: LiveData<Unit> = Transformations.map(connectivityBehaviour.connectivityState.distinctUntilChanged()) {
        // Transformations.map runs only while this LiveData is observed; a null connectivity value
        // skips the check but still emits Unit.
        it?.let {
            mainStore.state.isCurrentBoxUpdated(currentBoxId)
        }

        Unit
    }
}
