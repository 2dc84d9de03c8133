package com.norvino.smartboxbeneficiary.views.cancellationpolicy.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.ContentActions
import com.norvino.smartboxbeneficiary.state.states.ContentState
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

/**
 * Shows the cancellation policy held in the content state and asks for it when it is missing or
 * out of date.
 */
class CancellationPolicyViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "CancellationPolicyViewModel"
    }

    private val cancellationPolicyTextLive = MutableLiveData<String?>()
    private val cancellationPolicyErrorMutableLive = MutableLiveData<AppError?>()

    val cancellationPolicyText: LiveData<String?> = cancellationPolicyTextLive
    val cancellationPolicyErrorLive: LiveData<AppError?> = cancellationPolicyErrorMutableLive

    private val connectivityBehaviour = ConnectivityBehaviour()

    init {
        addBehaviour(connectivityBehaviour)
        getCancellationPolicy()
    }

    override fun updateState(newState: NorvinoState) {
        // Only changes of the content state reach the screen.
        if (currentState?.content != newState.content) {
            newState.content.content?.let { cancellationPolicyTextLive.postValue(it) }
            newState.content.error?.let { cancellationPolicyErrorMutableLive.postValue(it) }
        }
        super.updateState(newState)
    }

    /**
     * Fetches the policy when none is stored or the stored one is old; a load in progress is left
     * alone.
     */
    fun getCancellationPolicy() {
        Log.d(TAG, "getCancellationPolicy")
        ContentState.updateCancellationPolicy(false, null, mainStore.state.content)
    }

    fun clearError() {
        cancellationPolicyErrorMutableLive.value = null
        mainStore.dispatch(ContentActions.ClearError)
    }

    fun backPressed() {
        goBackOneScreen()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }
}
