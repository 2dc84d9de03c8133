package campaign

import lifecycle.ActivityProvider
import catalog.CatalogRouter
import navigation.NavigationRouter
import screens.CampaignScreen

/**
 * Opens the campaign screen from the current activity.
 */
class CampaignActivityStarter(private val activityProvider: ActivityProvider) :
    CatalogRouter {
    /**
     * Open the campaign screen with the given campaign ID.
     *
     * @param campaignId Campaign identifier
     */
    override fun openCampaign(campaignId: String) {
        // With no current activity the call does nothing: no screen opens and no error is raised.
        activityProvider.currentActivity?.let { activity ->
            NavigationRouter.navigate(CampaignScreen(activity, campaignId))
        }
    }
}
