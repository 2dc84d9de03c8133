package navigation

import lifecycle.ActivityProvider

/**
 * Shows what a screen's state asks beyond the screen's own views: [hide] takes the screen in front
 * away, for settings that are switched off.
 */
class StateRenderer(private val activityProvider: ActivityProvider) {
    fun hide() {
        activityProvider.currentActivity()?.finish()
    }
}
