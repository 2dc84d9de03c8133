package com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import androidx.lifecycle.map
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log

/**
 * Implementation of a [Behaviour] that listens to the global state to retrieve isConnected and exposes it through a [LiveData]
 */
class ConnectivityBehaviour :
    Behaviour {

    /**
     * The pair holds (isConnected, clear flag).
     */
    private val connectivityStateForcedLive = MutableLiveData<Pair<Boolean, Boolean>>()
    /**
     * Only the connectivity half is emitted, e.g. (true, true) gives true.
     */
    private val connectivityStateLive: LiveData<Boolean> = connectivityStateForcedLive.map { elt ->  elt.first }
    private var forceClear: Boolean = false
    @Volatile
    private var lastIsConnected: Boolean? = null

    /**
     * Forces LiveData listeners to be updated with receiving clear flag
     */
    fun forceClear(){
        forceClear = true
        // The last connectivity value is re-posted with the flag set. If no state has arrived yet,
        // nothing is posted and the flag rides on the next update.
        lastIsConnected?.let { connectivityStateForcedLive.postValue(it to forceClear) }
    }

    /**
     * Propagates global state changes to LiveData listeners without clear flag
     */
    fun clearUpdated(){
        // Nothing is emitted now; the next state update carries false.
        forceClear = false
    }

    override fun updateState(oldState: NorvinoState?, newState: NorvinoState) {
        Log.d(TAG, "updateState isConnected(${newState.global.isConnected})")
        // Every state update posts, even when isConnected is unchanged.
        lastIsConnected = newState.global.isConnected
        connectivityStateForcedLive.postValue(newState.global.isConnected to forceClear)
    }

    /**
     * A [LiveData] for connectivity state paired with the clear flag
     */
    fun getConnectivityWithForcedState(): LiveData<Pair<Boolean, Boolean>> {
        return connectivityStateForcedLive
    }

    /**
     * A [LiveData] for connectivity state
     */
    val connectivityState: LiveData<Boolean>
        get() = connectivityStateLive

    companion object {
        const val TAG = "ConnectivityBehaviour"
    }
}
