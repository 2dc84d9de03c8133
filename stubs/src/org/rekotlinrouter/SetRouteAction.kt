// Stands in for ReKotlin-Router's SetRouteAction (org.rekotlinrouter), which no registry serves.
package org.rekotlinrouter

import tw.geothings.rekotlin.Action

/**
 * Replaces the whole route in [NavigationState].
 */
data class SetRouteAction(val route: List<String>, val animated: Boolean = true) : Action
