package navigation

import androidx.fragment.app.FragmentActivity
import com.norvino.smartboxbeneficiary.routing.IRouteCommand
import lifecycle.ActivityProvider

/**
 * Opens screens from the activity in front (nothing, when none is). What each screen opens is an
 * extension of it beside that screen's code: `fun Navigator.showCameraUnavailable() = navigate { ... }`.
 */
open class Navigator(private val activityProvider: ActivityProvider) {

    /** Takes the route that [route] builds from the activity in front. */
    fun navigate(route: (FragmentActivity) -> IRouteCommand) {
        activityProvider.currentActivity()?.let { route(it).navigate() }
    }
}
