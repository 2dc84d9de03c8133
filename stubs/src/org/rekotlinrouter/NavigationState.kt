// Stands in for ReKotlin-Router's NavigationState (org.rekotlinrouter), which no registry serves.
package org.rekotlinrouter

import tw.geothings.rekotlin.StateType

/**
 * The current route, one segment per screen from the root.
 */
data class NavigationState(
        val route: List<String> = emptyList(),
        val changeRouteAnimated: Boolean = true
) : StateType
