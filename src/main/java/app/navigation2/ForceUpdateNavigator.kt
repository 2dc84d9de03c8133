/*
 * Opens the force-update activity through Navigator, using the current activity as the launching
 * context.
 */
package app.navigation2

import android.content.Context
import com.norvino.beneficiary.core.app.AppForceUpdateActivity
import lifecycle.ActivityProvider

class ForceUpdateNavigator(
    private val activityProvider: ActivityProvider
) : ForceUpdateNavigation {
    override fun navigateToForceUpdate() {
        // With no current activity the call does nothing, and nothing is retried.
        activityProvider.currentActivity()?.let { activity ->
            Navigator.navigate(ForceUpdateRoute(context = activity))
        }
    }

    class ForceUpdateRoute(
        context: Context
    ) : ActivityRoute<AppForceUpdateActivity>(
        activityClass = AppForceUpdateActivity::class.java, context = context
    )
}
