/*
 * Declares the app-wide rekotlin actions as payload-free singletons, mostly in trigger/reset pairs
 * for loading, errors, update checks, maintenance mode, animation and OS-version checks.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.errors.AppError

import tw.geothings.rekotlin.Action

object GlobalActions {
    object LoadingStart : Action
    object LoadingEnd : Action
    data class SetError(val error: AppError) : Action
    object ClearError : Action
    object CheckForUpdates : Action
    object ResetUpdateCheck : Action
    object CheckForMaintenanceMode : Action
    object ResetMaintenanceModeCheck : Action
    /**
     * Carries the connectivity flag as a payload, unlike the singleton check and reset actions.
     */
    data class HasConnectivity(val isConnected: Boolean) : Action
    object AnimationEnded : Action
    object ResetAnimationState : Action
    object CheckForOperatingSystemVersion : Action
    object ResetOperatingSystemCheck : Action
}
