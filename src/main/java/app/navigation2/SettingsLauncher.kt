/*
 * Opens this app's system details settings page through an activity-result launcher and hands the
 * result to a SettingsResultHandler. register must run before launchAppSettings, because
 * launchAppSettings reads both lateinit fields and fails if they are unset.
 */
package app.navigation2

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

class SettingsLauncher {

    private lateinit var intentLauncher: ActivityResultLauncher<Intent>
    private lateinit var activity: FragmentActivity
    private fun createSettingsIntent(activity: FragmentActivity): Intent {
        return Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI points the settings screen at this app's own entry.
            val uri = Uri.fromParts("package", activity.packageName, null)
            this.data = uri
        }
    }

    fun launchAppSettings() {
        intentLauncher.launch(createSettingsIntent(activity))
    }

    /**
     * AndroidX allows result registration only before the activity is started. The activity is
     * kept so its package name can be read at launch.
     */
    fun register(activity: FragmentActivity, callback: SettingsResultHandler) {
        this.activity = activity
        intentLauncher =
            activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                callback::onActivityResult
            )
    }
}
