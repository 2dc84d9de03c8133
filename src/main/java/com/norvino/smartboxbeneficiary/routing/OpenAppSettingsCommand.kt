/*
 * Opens the system app-details settings screen for the package of the held activity, using fade
 * animations. createIntent builds the target; openActivity launches only after an availability
 * check.
 */
package com.norvino.smartboxbeneficiary.routing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils

class OpenAppSettingsCommand(activity: Activity) : OpenIntentCommand(activity, enterAnimation = android.R.anim.fade_in, exitAnimation = android.R.anim.fade_out) {

    override fun createIntent(): Intent? {
        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
        // Forms a package-scheme Uri from the package name. If activity is null, the Uri is null
        // and the intent carries no data.
        val appUri = activity?.let { Uri.fromParts("package", it.packageName, null) }
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appUri)
    }

    /**
     * Skips the launch entirely when activity is null. If Utils.checkIntentAvailability rejects
     * the intent, it logs an error instead.
     */
    override fun openActivity(intent: Intent, requestCode: Int?, isToIncludeBundle: Boolean) {
        this.activity?.let { activity ->
            if (Utils.checkIntentAvailability(activity, intent)) {
                super.openActivity(intent, requestCode, isToIncludeBundle)
            } else {
                Log.e(activity.toString(), "No activity to handle $intent")
            }
        }
    }

    companion object {
        const val TAG = "OpenAppSettingsCommand"
    }
}
