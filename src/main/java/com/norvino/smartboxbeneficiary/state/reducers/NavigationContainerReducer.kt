/*
 * Keeps one data slot for the navigation container. The slot is set from an action payload,
 * cleared, or filled with a SuccessContainer built from a title and a message.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.state.actions.NavigationContainerActions
import com.norvino.smartboxbeneficiary.state.states.NavigationContainerState
import com.norvino.smartboxbeneficiary.views.success.activities.SuccessContainer
import tw.geothings.rekotlin.Action

object NavigationContainerReducer {

    fun reduce(action: Action, s: NavigationContainerState?): NavigationContainerState {
        // Unmatched actions keep the slot as it is, so data persists until it is replaced or
        // cleared.
        var state = s ?: NavigationContainerState()
        when (action) {
            is NavigationContainerActions.SetData -> {
                state = state.copy(data = action.data)
            }
            is NavigationContainerActions.ClearData -> {
                state = state.copy(data = null)
            }
            is NavigationContainerActions.GoToSuccessScreen -> {
                // Overwrites whatever data was held before.
                state = state.copy(data = SuccessContainer(action.title, action.message))
            }
        }
        return state
    }

}
