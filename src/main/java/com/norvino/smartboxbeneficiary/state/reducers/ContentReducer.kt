/*
 * Reduces the cancellation-policy actions into a ContentState and mirrors loaded or cleared
 * policies through ContentState's static local-policy helpers. A null incoming state starts from a
 * default ContentState. The failure path instead starts from the stored policy, so content and
 * updatedAt carry over while status and error change.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.actions.ContentActions
import com.norvino.smartboxbeneficiary.state.states.ContentState
import com.norvino.smartboxbeneficiary.state.states.Status
import com.norvino.smartboxbeneficiary.system.utilities.Log
import org.threeten.bp.LocalDateTime
import tw.geothings.rekotlin.Action

object ContentReducer {

    const val TAG = "ContentReducer"

    fun reduce(action: Action, s: ContentState?): ContentState {
        Log.v(TAG, "Received ACTION(${action::class.java.simpleName})")
        // This is a lambda, so the stored policy is only read when the failed branch calls it.
        val oldState: () -> ContentState = { s ?: ContentState.getLocalCancellationPolicy() }
        var state = s ?: ContentState()
        when (action) {
            is ContentActions.ClearCancellationPolicy -> {
                // Clears storage first, and leaves error untouched in the in-memory state.
                ContentState.updateLocalCancellationPolicy(null)
                state = state.copy(
                    content = null,
                    status = null,
                    updatedAt = null
                )
            }
            is ContentActions.ClearError -> {
                state = state.copy(error = null)
            }
            is ContentActions.RefreshCancellationPolicyStart -> {
                state = state.copy(status = Status.LOADING)
            }
            is ContentActions.RefreshCancellationPolicyEnd -> {
                // The timestamp is taken at reduce time, and this same result is what gets stored
                // locally.
                val result = ContentState(action.text, Status.LOADED, LocalDateTime.now())
                ContentState.updateLocalCancellationPolicy(result)
                state = state.copy(
                    content = result.content,
                    status = result.status,
                    updatedAt = result.updatedAt
                )
            }
            is ContentActions.RefreshCancellationPolicyFailed -> {
                state = oldState().let {
                    // Copying content and updatedAt onto themselves changes nothing; only status
                    // becomes FAILED and error is set.
                    it.copy(content = it.content, updatedAt = it.updatedAt, status = Status.FAILED, error = action.error)
                }
            }
        }
        Log.v(TAG, "Finished ACTION(${action::class.java.simpleName})")
        return state
    }

}
