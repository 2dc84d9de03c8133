/*
 * Publishes one activity from the global state as LiveData. On each state update the box-level
 * logic runs first, then, if the tracked activity changed, a ready flag and the activity found by
 * id in its box are both posted. Callers observe the activity and can check readiness before
 * reading it.
 */
package com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.extensions.isCurrentActivityUpdated
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log

/**
 * Implementation of a [Behaviour] that listens to the global state to retrieve activity [Activity] and exposes it
 * through a [LiveData]
 */
class ActivityBehaviour(private val fullActivityId: FullActivityId) : BoxBehaviour(fullActivityId.boxId) {

    private val activityLive = MutableLiveData<Activity>()
    private val activityLiveReady = MutableLiveData<Boolean>()

    override fun updateState(oldState: NorvinoState?, newState: NorvinoState) {
        Log.d(TAG, "updateState")
        // Runs the box-level update first, so the inherited box LiveData stays current alongside
        // the activity.
        super.updateState(oldState, newState)
        if(newState.isCurrentActivityUpdated(fullActivityId.activityId, TAG)){
            activityLiveReady.postValue(true)
            val activity = newState.boxes.boxes[fullActivityId.boxId]?.activities?.find { it.id == fullActivityId.activityId } as Activity
            activityLive.postValue(activity)
        }

    }

    /**
     * A [LiveData] for activities
     */
    fun getActivity(): LiveData<Activity> {
        return activityLive
    }

    /**
     * Returns if [activityLive] value is initialized
     */
    fun isActivityLiveReady() : Boolean {
        // Readiness arrives through postValue, so this can still be false right after updateState
        // returns, until the main thread applies the post.
        return activityLiveReady.value == true
    }

    companion object {
        const val TAG = "ActivityBehaviour"
    }
}
