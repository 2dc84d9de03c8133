// Stands in for ReKotlin-Router's NavigationReducer (org.rekotlinrouter), which no registry serves.
package org.rekotlinrouter

import tw.geothings.rekotlin.Action

object NavigationReducer {

    /**
     * [SetRouteAction] sets the route; any other action leaves the state as it is.
     */
    fun reduce(action: Action, state: NavigationState): NavigationState =
            when (action) {
                is SetRouteAction -> state.copy(route = action.route, changeRouteAnimated = action.animated)
                else -> state
            }
}
