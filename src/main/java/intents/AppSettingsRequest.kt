package intents

import androidx.fragment.app.FragmentActivity

/**
 * A request, made from [activity], to open the app's page of the system settings.
 */
class AppSettingsRequest(val activity: FragmentActivity)
