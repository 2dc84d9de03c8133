/*
 * Sorts the running Android version into two states and, for an outdated one, shows a cancelable
 * warning dialog. Callers take the state from checkOperatingSystemVersion and pass it, with a
 * context and callbacks, to showDeprecationDialog. Pressing the dialog's button logs tracking
 * events, runs onOperatingSystemDeprecated and then closes the dialog. Cancelling the dialog runs
 * onDismiss instead.
 */
package com.norvino.smartboxbeneficiary.system

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.logAlertPresentedAction
import com.norvino.smartboxbeneficiary.extensions.logGoToBrowserSDKNotSupported
import com.norvino.smartboxbeneficiary.system.OperatingSystemManager.OperatingSystemState.DEPRECATED
import com.norvino.smartboxbeneficiary.system.OperatingSystemManager.OperatingSystemState.VALID
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager

class OperatingSystemManager {

    enum class OperatingSystemState {

        DEPRECATED,
        VALID;

    }

    companion object {

        /**
         * Any level below M (API 23) is DEPRECATED. For example, API 22 gives DEPRECATED and API
         * 23 gives VALID.
         */
        fun checkOperatingSystemVersion(): OperatingSystemState {
            return when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> DEPRECATED
                else                                          -> VALID
            }
        }

        /**
         * Will display an alert dialog if the user still has an android version that is under the supported version
         * for the app to work
         */
        fun showDeprecationDialog(
            context                    : Context,
            state                      : OperatingSystemState,
            onOperatingSystemDeprecated: () -> Unit = {},
            onDismiss                  : () -> Unit = {}
        ) {
            when (state) {
                DEPRECATED -> {
                    // Show an alert to inform the android version deprecation
                    AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.deprecated_message)).setCancelable(true)
                        .setPositiveButton(context.getString(R.string.homepage_unavailable_boxes_go_button)) { dialog, _ ->
                            TrackingManager.run {
                                // Logs the same string resources the dialog shows, so the tracked
                                // message and button text match what the user saw.
                                logAlertPresentedAction(
                                    message       = context.getString(R.string.deprecated_message),
                                    clickedButton = context.getString(R.string.homepage_unavailable_boxes_go_button)
                                )
                                logGoToBrowserSDKNotSupported()
                            }
                            onOperatingSystemDeprecated()
                            // dismiss() does not fire the cancel listener, so onDismiss runs only
                            // on back press or an outside touch, never after the button.
                            dialog.dismiss()
                        }
                        .setOnCancelListener {
                            onDismiss()
                        }
                        .show()
                }
                // No dialog is shown and neither callback runs.
                VALID      -> Unit // Do nothing, the android version is valid
            }
        }

    }

}
