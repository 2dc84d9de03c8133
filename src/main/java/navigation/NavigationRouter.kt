package navigation

import screens.CampaignScreen

/** Opens screens from the activity that asked for them. */
object NavigationRouter {
    fun navigate(screen: CampaignScreen) {
        screen.activity.startActivity(screen.intent())
    }
}
