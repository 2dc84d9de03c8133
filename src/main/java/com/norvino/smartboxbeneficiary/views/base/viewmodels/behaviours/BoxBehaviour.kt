package com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.extensions.isCurrentBoxUpdated
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log

/**
 * Implementation of a [Behaviour] that listens to the global state to retrieve box [Box] and exposes it
 * through a [LiveData]
 */
open class BoxBehaviour(private val boxId: String) : Behaviour  {

    private val boxLive = MutableLiveData<Box>()

    /**
     * ActivityBehaviour runs this before its own handling.
     */
    override fun updateState(oldState: NorvinoState?, newState: NorvinoState) {
        Log.d(TAG, "updateState")
        // A post happens only when the extension reports this box as updated.
        if (newState.isCurrentBoxUpdated(boxId)) {
            val box: Box? = newState.boxes.boxes[boxId]
            // If the box is missing, nothing is posted and observers keep the last box.
            box?.let{boxLive.postValue(box)}
        }
    }

    /**
     * A [LiveData] for box
     */
    fun getBox(): LiveData<Box> {
        return boxLive
    }

    companion object {
        const val TAG = "BoxBehaviour"
    }
}
