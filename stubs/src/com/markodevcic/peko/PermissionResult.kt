// Stands in for Peko's PermissionResult (com.markodevcic.peko), which no registry serves.
package com.markodevcic.peko

/**
 * The outcome of [Peko.requestPermissionsAsync].
 */
sealed class PermissionResult {

    class Granted(val grantedPermissions: Collection<String>) : PermissionResult()

    /**
     * The request ended without an answer (the dialog was interrupted).
     */
    object Cancelled : PermissionResult()

    sealed class Denied(val deniedPermissions: Collection<String>) : PermissionResult() {

        /**
         * Denied for the first time; asking again shows the dialog again.
         */
        class JustDenied(deniedPermissions: Collection<String>) : Denied(deniedPermissions)

        /**
         * Denied again after an earlier denial; the app should explain why it asks.
         */
        class NeedsRationale(deniedPermissions: Collection<String>) : Denied(deniedPermissions)

        /**
         * Denied with "don't ask again"; the system no longer shows the dialog.
         */
        class DeniedPermanently(deniedPermissions: Collection<String>) : Denied(deniedPermissions)
    }
}
