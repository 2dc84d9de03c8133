package ag

import lifecycle.ActivityProvider
import wf.Navigation

/** Carries out the navigation that screens ask for, from the activity in front. */
class Navigator(private val activityProvider: ActivityProvider) {
    fun navigate(action: Navigation.Action) {
        when (action) {
            Navigation.Action.Finish -> activityProvider.currentActivity?.finish()
        }
    }
}
