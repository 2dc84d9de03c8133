/*
 * Implements Action by opening the screen destination over whichever activity the provider reports
 * as current.
 */
package app.navigation

import lifecycle.ActivityProvider
import destinations.OpenScreenDestination
import action.Action

class OpenScreenAction(
    private val activityProvider: ActivityProvider
) : Action {

    override fun execute() {
        // A null current activity skips navigation silently instead of failing.
        activityProvider.currentActivity?.let {  activity ->
            OpenScreenDestination(activity).navigate()
        }
    }
}
