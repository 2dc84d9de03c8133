/*
 * Wraps the router's NavigationReducer, ignoring any SetRouteAction whose route ends in two
 * identical segments and forwarding all other actions unchanged.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import org.rekotlinrouter.NavigationReducer
import org.rekotlinrouter.NavigationState
import org.rekotlinrouter.SetRouteAction
import tw.geothings.rekotlin.Action

object NorvinoNavigationReducer {
    fun reduce(action: Action, oldState: NavigationState): NavigationState {
        return when (action) {
            is SetRouteAction -> {
                // The size check keeps lastIndex - 1 in range. A route like [home, detail, detail]
                // returns oldState, while [detail] alone is forwarded.
                if (action.route.size > 1 && action.route[action.route.lastIndex] == action.route[action.route.lastIndex - 1])
                    oldState // Ignore routes whose last two segments are the same.
                else NavigationReducer.reduce(action, oldState)
            }
            else -> {
                NavigationReducer.reduce(action, oldState)
            }
        }
    }
}
