/*
 * Reduces app-wide actions into GlobalState by flipping one field per action and returning the
 * state otherwise untouched. Most fields come in set and reset pairs, such as CheckForUpdates and
 * ResetUpdateCheck, so each flag stays raised until its matching reset action is dispatched.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.GlobalState
import tw.geothings.rekotlin.Action

object GlobalReducer {

    fun reduce(action: Action, s: GlobalState?): GlobalState {
        // A null state starts from GlobalState defaults, and an unmatched action returns the
        // incoming instance itself.
        var state = s ?: GlobalState()
        when (action) {
            is GlobalActions.SetError -> {
                state = state.copy(error = action.error)
            }
            is GlobalActions.ClearError -> {
                state = state.copy(error = null)
            }
            is GlobalActions.LoadingStart -> {
                state = state.copy(isLoading = true)
            }
            is GlobalActions.LoadingEnd -> {
                state = state.copy(isLoading = false)
            }
            is GlobalActions.CheckForUpdates -> {
                // Repeating CheckForUpdates is harmless, because the flag is just set to true
                // again.
                state = state.copy(mustCheckUpdates = true)
            }
            is GlobalActions.ResetUpdateCheck -> {
                state = state.copy(mustCheckUpdates = false)
            }
            is GlobalActions.CheckForMaintenanceMode -> {
                state = state.copy(mustCheckMaintenanceMode = true)
            }
            is GlobalActions.ResetMaintenanceModeCheck -> {
                state = state.copy(mustCheckMaintenanceMode = false)
            }
            is GlobalActions.HasConnectivity -> {
                // The boolean comes from the action, so this one action can both raise and clear
                // connectivity.
                state = state.copy(isConnected = action.isConnected)
            }
            is GlobalActions.AnimationEnded -> {
                // isAnimated only becomes true here and only returns to false through
                // ResetAnimationState.
                state = state.copy(isAnimated = true)
            }
            is GlobalActions.ResetAnimationState -> {
                state = state.copy(isAnimated = false)
            }
            is GlobalActions.CheckForOperatingSystemVersion -> {
                state = state.copy(mustCheckOperatingSystemVersion = true)
            }
            is GlobalActions.ResetOperatingSystemCheck -> {
                state = state.copy(mustCheckOperatingSystemVersion = false)
            }
        }
        return state
    }

}
