package app.navigation2

import androidx.activity.result.ActivityResult

/**
 * Told when the user comes back from the system settings that SettingsLauncher opened.
 */
fun interface SettingsResultHandler {
    fun onActivityResult(result: ActivityResult)
}
