/*
 * Routes screen events for an activity that has a navigation drawer. An optional caller function
 * gets the first chance at each event. After that, four event types are handled through methods of
 * NavigationDrawerActivity, and every other event goes to NavigationViewBehaviour. Three of those
 * four close the drawer before navigating, while GoToSettings navigates and leaves the drawer as
 * it is.
 */
package com.norvino.smartboxbeneficiary.views.base.activities.behaviours

import com.norvino.smartboxbeneficiary.views.base.activities.NavigationDrawerActivity
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.NavigationDrawerViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

class NavigationDrawerViewBehaviour<T : NavigationDrawerViewModel>(
    override val activity: NavigationDrawerActivity<T>,
    navigationBehaviour: NavigationBehaviour,
    function: ((ScreenEvent) -> Boolean)? = null)
    : NavigationViewBehaviour(activity, navigationBehaviour, function) {

    override fun onNextScreenEvent(screenEvent: ScreenEvent): Boolean {
        if (function != null && function.invoke(screenEvent)) {
            return true
        } else {
            if (screenEvent is ScreenEvent.GoToActionViewBrowser) {
                activity.closeDrawer()
                activity.openLinkAction(screenEvent.link)
            } else if (screenEvent is ScreenEvent.GoToVoucherInputOnboardingScreen) {
                activity.closeDrawer()
                activity.navigateToRegisterBox()
            } else if (screenEvent is ScreenEvent.GoToHomepageScreen) {
                activity.closeDrawer()
                activity.navigateToMyBoxes()
            } else if (screenEvent is ScreenEvent.GoToWebviewScreen) {
                activity.closeDrawer()
                activity.openWebViewLinkAction(screenEvent.endpointConfig, screenEvent.screenName)
            } else if (screenEvent is ScreenEvent.GoToSettings) {
                activity.navigateToSettings()
            } else {
                // The parent checks function again before its own when, so function sees each
                // fall-through event twice. The parent has no GoToWebviewScreen branch, so only
                // this override routes that event.
                return super.onNextScreenEvent(screenEvent)
            }
        }
        return true
    }
}
