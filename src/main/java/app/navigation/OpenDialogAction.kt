/*
 * Implements Action by opening the dialog destination over whichever activity the provider reports
 * as current.
 */
package app.navigation

import lifecycle.ActivityProvider
import destinations.OpenDialogDestination
import action.Action

class OpenDialogAction(private val activityProvider: ActivityProvider) : Action {

    override fun execute() {
        // When no activity is current, nothing opens and no error is raised.
        activityProvider.currentActivity?.let { activity ->
            OpenDialogDestination(activity).navigate()
        }
    }

}
