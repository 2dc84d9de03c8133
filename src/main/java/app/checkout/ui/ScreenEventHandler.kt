/*
 * Routes screen events from the activity callbacks to navigation. Back and finish go through the
 * StateHolder, and the other handled events open a screen object built with the activity.
 */
package app.checkout.ui

import androidx.fragment.app.FragmentActivity
import app.connectivity.DefaultActivityCallbacks
import app.screens.DetailScreen
import app.screens.HelpScreen
import app.screens.HomeScreen
import app.screens.ProfileScreen
import app.screens.SettingsScreen
import app.screens.SupportScreen
import jm.StateHolder
import state.LiveState

open class ScreenEventHandler(
    private val activity: FragmentActivity,
    private val navigationBehaviour: StateHolder,
    private val interceptor: ((LiveState) -> Boolean)?,
) : DefaultActivityCallbacks() {
    override fun onNextScreenEvent(screenEvent: LiveState): Boolean {
        when {
            // The interceptor runs first; when it returns true, the event counts as handled and no
            // default navigation happens. A null interceptor or a false result falls through to
            // the cases below.
            interceptor?.invoke(screenEvent) == true -> Unit
            screenEvent == LiveState.NoOp || screenEvent == LiveState.NoAction -> Unit
            screenEvent == LiveState.Back -> navigationBehaviour.goBack()
            screenEvent is LiveState.Home -> HomeScreen(activity).navigate()
            screenEvent is LiveState.Detail -> DetailScreen(activity, screenEvent.id).navigate()
            screenEvent is LiveState.Finish -> navigationBehaviour.finish()
            screenEvent is LiveState.Settings -> SettingsScreen(activity).navigate()
            screenEvent is LiveState.Help -> HelpScreen(activity).navigate()
            screenEvent is LiveState.Profile -> ProfileScreen(activity).navigate()
            screenEvent is LiveState.Support -> SupportScreen(activity).navigate()
            screenEvent is LiveState.Unhandled -> Unit
            screenEvent is LiveState.Placeholder -> Unit
        }
        // Returns true for every event, including events that match no case and events that do
        // nothing.
        return true
    }
}
