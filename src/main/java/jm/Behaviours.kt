package jm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.strings.RemoteConfigSource
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import navigation.AccountDeletionService
import state.LiveState
import state.ScreenState

/**
 * A part of a checkout view model that follows its screen's state.
 */
interface Behaviour {
    fun onStateUpdate(oldState: ScreenState?, newState: ScreenState)
}

/**
 * A behaviour that starts once its screen shows (the view model activates it): until then its
 * LiveData is false.
 */
open class ActivatableBehaviour : Behaviour {

    private val active = MutableLiveData(false)

    override fun onStateUpdate(oldState: ScreenState?, newState: ScreenState) {}

    fun activate() {
        if (active.value != true) active.value = true
    }

    fun asLiveData(): LiveData<Boolean> = active
}

/**
 * The LiveState events of a checkout view model, each delivered once to its screen, and the
 * navigation they may end in: back, or the end of the screen.
 */
class StateHolder(
    private val navigation: AccountDeletionService,
    private val config: RemoteConfigSource
) : Behaviour {

    private val state = SingleLiveEvent<LiveState>()

    override fun onStateUpdate(oldState: ScreenState?, newState: ScreenState) {}

    fun liveState(): LiveData<LiveState> = state

    /** Sends the event from the main thread. */
    fun setState(liveState: LiveState) {
        state.value = liveState
    }

    /** Sends the event from any thread. */
    fun emit(liveState: LiveState) {
        state.postValue(liveState)
    }

    fun goBack() = navigation.goBack()

    fun finish() = navigation.finish()
}
