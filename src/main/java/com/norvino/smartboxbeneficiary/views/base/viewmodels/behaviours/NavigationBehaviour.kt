package com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData

import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent

/**
 * Implementation of a [Behaviour] that allows for a fragment to trigger a navigation.
 */
class NavigationBehaviour : Behaviour {

    private val nextScreenLive: SingleLiveEvent<ScreenEvent> = SingleLiveEvent()

    /**
     * Navigation does not depend on the global state, so updates are ignored.
     */
    override fun updateState(oldState: NorvinoState?, newState: NorvinoState) {
    }

    /**
     * Function used on UI
     * update this livedata value, to navigate to next fragment
     * synchronous call
     * @param screenEvent the next screen to display
     */
    @MainThread
    fun goToScreen(screenEvent: ScreenEvent) {
        // LiveData.setValue must run on the main thread and delivers before returning.
        nextScreenLive.value = screenEvent
    }

    /**
     * Function used on other Threads than UI
     * update this livedata value, to navigate to next fragment
     * This call is made to update UI, so it will happen only when at least one UI component is at least on STARTED
     * @param screenEvent the next screen to display
     */
    @WorkerThread
    fun postGoToScreen(screenEvent: ScreenEvent) {
        // Safe from any thread; if several posts happen before dispatch, only the last one is
        // delivered.
        nextScreenLive.postValue(screenEvent)
    }

    /**
     * A [LiveData] for nextScreen
     */
    fun getNextScreen() : LiveData<ScreenEvent> {
        // Each event is logged and passed through unchanged.
        return nextScreenLive.map {
            Log.v(TAG, "Received event $it")
            it
        }
    }

    companion object {
        const val TAG = "NavigationBehaviour"
    }
}
