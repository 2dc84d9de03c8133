package navigation

import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import destinations.HomeScreenSource
import lifecycle.ActivityProvider

/**
 * The navigation of the checkout screens, on the screen in front: back, the end of the screen, and
 * the home screen once the checkout is over.
 */
class AccountDeletionService(private val activityProvider: ActivityProvider) {

    fun goBack() {
        activityProvider.currentActivity?.onBackPressed()
    }

    fun finish() {
        activityProvider.currentActivity?.finish()
    }

    fun goToHomeScreen(source: HomeScreenSource) {
        activityProvider.currentActivity?.let { activity ->
            OpenHomepageCommand(activity).navigate()
            activity.finish()
        }
    }
}
