package router

import com.norvino.beneficiary.core.lifecycle.activity.StatelessActivity
import intents.AppSettingsRequest

/**
 * Opens the system screens that the settings lead to.
 */
object NavigationRouter {

    /**
     * The app's page of the system settings, where its notifications are allowed or not, through
     * the launcher that the requesting screen registered.
     */
    fun navigateToNotifications(request: AppSettingsRequest) =
        (request.activity as StatelessActivity<*>).settingsLauncher.launchAppSettings()
}
