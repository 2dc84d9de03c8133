/*
 * Base view model for the self-redeem pager that mirrors the store's current box and self-redeem
 * activity into LiveData. The view observes them as one pair. updateState copies both out of each
 * new store state. It also tracks whether a network error occurred, so it can call
 * isCurrentInfoUpdated again for this activity once the device is connected. Subclasses write to
 * currentActivityLive directly.
 */
package com.norvino.smartboxbeneficiary.views.selfredeempager.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.getSelfRedeemActivity
import com.norvino.smartboxbeneficiary.extensions.hadNetworkError
import com.norvino.smartboxbeneficiary.extensions.isCurrentInfoUpdated
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import kotlin.Pair

open class SelfRedeemPagerViewModel(
    application: Application,
    val fullActivityId: FullActivityId
) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "SelfRedeemPagerViewModel"
    }

    /**
     * Set by a network error in the boxes state and cleared after one isCurrentInfoUpdated call
     * made while connected.
     */
    private var networkActionCreatorError = false
    private val connectivityBehaviour = ConnectivityBehaviour()

    private val currentBoxLive = MutableLiveData<Box>()
    protected val currentActivityLive = MutableLiveData<Activity>()

    /**
     * Zips the two sources so the view gets box and activity together, either of which may be
     * null.
     */
    private val displayData =
        Transformations.map(zipNullableLiveData(currentBoxLive, currentActivityLive)) { (box, activity) -> box to activity }

    /**
     * The getter runs on every read, so a caller should read it once. Identical consecutive pairs
     * are not re-emitted.
     */
    val dataToDisplayLive: LiveData<Pair<Box?, Activity?>>
        get() = displayData.distinctUntilChanged()

    init {
        addBehaviour(connectivityBehaviour)
        // Runs once against the state present at construction; any return value is ignored.
        mainStore.state.isCurrentInfoUpdated(fullActivityId)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")

        // Example: an error update sets the flag. A later connected update clears it and calls
        // isCurrentInfoUpdated once. Without a new error, no further call follows.
        if (newState.boxes.hadNetworkError()) {
            networkActionCreatorError = true
        }

        if (newState.global.isConnected && networkActionCreatorError) {
            networkActionCreatorError = false
            newState.isCurrentInfoUpdated(fullActivityId)
        }

        updateCurrentBoxAndActivity(newState)

        super.updateState(newState)
    }

    private fun updateCurrentBoxAndActivity(state: NorvinoState) {
        // postValue delivers on the main thread, and posts made before delivery collapse to the
        // last one. The box is posted even when it is null.
        currentBoxLive.postValue(state.boxes.getCurrentBox())
        val currentActivityId = state.boxes.currentActivityId
        // With no current activity id the previous activity is kept rather than cleared.
        if (currentActivityId != null) {
            currentActivityLive.postValue(state.getSelfRedeemActivity(currentActivityId))
        }
    }
}
