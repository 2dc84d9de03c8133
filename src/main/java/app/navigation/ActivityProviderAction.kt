/*
 * Wraps an ActivityProvider in an Action that has no members of its own.
 */
package app.navigation

import lifecycle.ActivityProvider
import action.Action

class ActivityProviderAction(
    private val activityProvider: ActivityProvider
) : Action
