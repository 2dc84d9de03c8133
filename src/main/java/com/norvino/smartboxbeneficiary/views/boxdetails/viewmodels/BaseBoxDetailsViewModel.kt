/*
 * Keeps the box-detail screen state that views observe. Each new NorvinoState posts the current
 * box and the retail-mode flag into LiveData, and only then goes to the parent drawer view model.
 * Subclasses read and write the protected MutableLiveData directly, while views get only the
 * read-only currentBox and retailMode getters. Back presses go the other way: the view calls
 * backPressed, which fires a single event that the view observes.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.NavigationDrawerViewModel

open class BaseBoxDetailsViewModel(application: Application, val currentBoxId: String) :
    NavigationDrawerViewModel(application) {

    companion object {
        const val TAG = "BaseBoxDetailsViewModel"
    }

    protected val currentBoxLive = MutableLiveData<Box>()
    protected val retailModeLive = MutableLiveData<Boolean>()
    // Emits when the remote configuration changes
    protected val configurationChangedLive = FirebaseRemoteConfiguration.getConfigurationObserver()
    private val backPressedLive = SingleLiveEvent<Unit>()
    private val activityCardClickedLive = MutableLiveData<Boolean>()

    override fun updateState(newState: NorvinoState) {
        // When the state changes, update each part
        updateCurrentBox(newState)

        updateRetailMode(newState)
        // Run the common updates as well
        super.updateState(newState)
    }

    /**
     * The box comes from state.boxes through getCurrentBox and can be null; in that case null is
     * posted and observers receive it.
     */
    private fun updateCurrentBox(state: NorvinoState) {
        val currentBox = state.boxes.getCurrentBox()

        Log.v(TAG, "updateState  ${currentBox?.activities?.size} -> $currentBox | newState: $state")

        // postValue can be called off the main thread; if several states arrive before dispatch,
        // observers see only the last box.
        currentBoxLive.postValue(currentBox)
    }

    private fun updateRetailMode(state: NorvinoState) {
        val retailMode = state.authentication.isRetailMode

        Log.v(TAG, "retailMode $retailMode")

        // Like the box, the flag is posted rather than set, so a read of retailModeLive.value
        // right after this line may still return the old flag.
        retailModeLive.postValue(retailMode)
    }

    val currentBox: LiveData<Box>
        get() = currentBoxLive

    val retailMode: LiveData<Boolean>
        get() = retailModeLive

    fun getBackPressed(): LiveData<Unit> {
        return backPressedLive
    }

    fun backPressed() {
        Log.v(TAG, "backPressed")

        // Unlike the postValue calls above, setValue must run on the main thread.
        backPressedLive.setValue(Unit)
    }

    fun goToHomepage() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())
    }
}
