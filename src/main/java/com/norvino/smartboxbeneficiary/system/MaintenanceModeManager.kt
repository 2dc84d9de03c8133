/*
 * Shows a blocking maintenance dialog driven by a remote config flag. checkMaintenanceMode turns
 * the flag into a state, and showMaintenanceModeDialog shows the dialog only for ENABLED, logging
 * the tap and running the callback when the user confirms.
 */
package com.norvino.smartboxbeneficiary.system

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.logAlertPresentedAction
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager

class MaintenanceModeManager {

    enum class MaintenanceModeState {
        ENABLED,
        DISABLED,
    }

    companion object {
        /**
         * Does nothing for DISABLED; the dialog can't be cancelled, so OK is the only way out.
         */
        fun showMaintenanceModeDialog(context: Context, state: MaintenanceModeState, onMaintenanceMode: () -> Unit = {}) {
            if (state == MaintenanceModeState.ENABLED) {
                AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.server_maintenance))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            TrackingManager.logAlertPresentedAction(message = context.getString(R.string.server_maintenance), clickedButton = context.getString(R.string.ok))
                            // The callback runs before the dialog is dismissed.
                            onMaintenanceMode()
                            dialog.dismiss()
                        }
                        .show()
            }
        }

        fun checkMaintenanceMode(): MaintenanceModeState {
            // A true maintenanceModeEnabled flag maps to ENABLED, and anything else maps to
            // DISABLED.
            return if (FirebaseRemoteConfiguration.getBoolean("maintenanceModeEnabled"))
                MaintenanceModeState.ENABLED
            else
                MaintenanceModeState.DISABLED
        }
    }
}
