package app.strings

import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/**
 * The app's Remote Config values, as the checkout reads them (the program's
 * FirebaseRemoteConfiguration).
 */
class RemoteConfigSource {
    fun string(key: String): String = FirebaseRemoteConfiguration.getString(key)
}
