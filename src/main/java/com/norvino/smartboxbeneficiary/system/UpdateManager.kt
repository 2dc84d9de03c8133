/*
 * Works out from two remotely configured version strings whether the app is current, should
 * suggest an update or must force one, and shows a matching dialog. checkVersion reads both
 * strings and checks each with isUpdated. showUpdateDialog takes an UpdateState like the one
 * checkVersion returns. Its buttons log the choice through TrackingManager, open the store listing
 * through openPlayStore and then call the caller's callbacks. Everything lives in the companion
 * object, so no instance is needed.
 */
package com.norvino.smartboxbeneficiary.system

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.currentAppVersion
import com.norvino.smartboxbeneficiary.extensions.minAppVersion
import com.norvino.smartboxbeneficiary.extensions.logAlertPresentedAction
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager

class UpdateManager {

    companion object {

        /**
         * Separator used to split version strings into numeric components.
         */
        private const val DELIMITER = "."

        /**
         * UPDATED shows no dialog, SUGGEST offers an optional update, and FORCE offers only the
         * update button.
         */
        enum class UpdateState {
            UPDATED,
            SUGGEST,
            FORCE
        }

        fun showUpdateDialog(
            context: Context,
            state: UpdateState,
            onSoftUpdate: (Boolean) -> Unit = {},
            onHardUpdate: () -> Unit = {}
        ) {
            val alertDialogBuilder = AlertDialog.Builder(context).setTitle(R.string.update_title)
            // For UPDATED the when yields null, so show is skipped and no dialog appears.
            val updateDialog = when (state) {
                UpdateState.SUGGEST -> alertDialogBuilder.setMessage(context.getString(R.string.update_soft_text).format("ExampleApp").replacePlaceholders())
                    .setPositiveButton(R.string.update_update_button) { dialog, _ ->
                        TrackingManager.logAlertPresentedAction(message = context.getString(R.string.update_soft_text).replacePlaceholders(), clickedButton = context.getString(R.string.update_update_button))
                        openPlayStore(context)
                        // Passes true when the user chose to update and false when the user
                        // continued, so one callback covers both outcomes.
                        onSoftUpdate(true)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.continue_button) { dialog, _ ->
                        TrackingManager.logAlertPresentedAction(message = context.getString(R.string.update_soft_text).replacePlaceholders(), clickedButton = context.getString(R.string.continue_button))
                        onSoftUpdate(false)
                        dialog?.dismiss()
                    }
                    .setCancelable(false).create()
                // There is no negative button and the dialog cannot be cancelled, so the update
                // button is the only way to close it.
                UpdateState.FORCE -> alertDialogBuilder.setMessage(context.getString(R.string.update_force_text).format("ExampleApp").replacePlaceholders())
                    .setPositiveButton(R.string.update_update_button) { dialog, _ ->
                        TrackingManager.logAlertPresentedAction(message = context.getString(R.string.update_force_text).replacePlaceholders(), clickedButton = context.getString(R.string.update_update_button))
                        openPlayStore(context)
                        onHardUpdate()
                        dialog.dismiss()
                    }
                    .setCancelable(false).create()
                else -> null
            }

            updateDialog?.show()
        }

        /**
         * The minimum version takes priority: if it fails the check, the result is FORCE whatever
         * the current version gives. Otherwise the current version chooses between UPDATED and
         * SUGGEST.
         */
        fun checkVersion(): UpdateState {
            val minVersion = FirebaseRemoteConfiguration.minAppVersion
            val appVersion = FirebaseRemoteConfiguration.currentAppVersion

            val updateState = if (isUpdated(appVersion)) UpdateState.UPDATED else UpdateState.SUGGEST
            return if (isUpdated(minVersion)) updateState else UpdateState.FORCE
        }

        // True when the installed version is at least the given one (or none is given)
        private fun isUpdated(version: String): Boolean {
            // Every component is parsed with toInt, so non-numeric parts throw
            // NumberFormatException.
            val versionNumComponents = version.split(DELIMITER)
            val versionComponents = "1.8.0.90".split(DELIMITER)

            // An empty string counts as satisfied. Otherwise the major component is compared
            // first, then the minor, and the patch only when the given version has a third part.
            // For example, "1.7" passes because 8 > 7, while "1.8.1" fails because 0 < 1.
            return version.isEmpty() ||
                    versionComponents[0].toInt() > versionNumComponents[0].toInt() ||
                    (versionComponents[0].toInt() == versionNumComponents[0].toInt() && versionComponents[1].toInt() > versionNumComponents[1].toInt()) ||
                    if (versionNumComponents.size > 2) {
                        versionComponents[0].toInt() == versionNumComponents[0].toInt() && versionComponents[1].toInt() == versionNumComponents[1].toInt() && versionComponents[2].toInt() >= versionNumComponents[2].toInt()
                    } else {
                        versionComponents[0].toInt() == versionNumComponents[0].toInt() && versionComponents[1].toInt() >= versionNumComponents[1].toInt()
                    }
        }

        private fun openPlayStore(context: Context) {
            val appPackageName = context.packageName
            // Tries the market scheme first. If no app can handle it, ActivityNotFoundException
            // falls through to the web listing for the same package.
            try {
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")), null)
            } catch (e: ActivityNotFoundException) {
                ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")), null)
            }

        }
    }
}
