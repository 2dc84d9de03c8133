package app.remoteconfig

import com.norvino.smartboxbeneficiary.extensions.transformLink
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/** The app's Remote Config values (the bundled defaults until a fetch brings others). */
class AppRemoteConfig {
    fun getString(key: String): String = FirebaseRemoteConfiguration.getString(key)

    fun getLong(key: String): Long = FirebaseRemoteConfiguration.getLong(key)

    /** A web link, its placeholders ({location}, ...) filled in as the app's other links are. */
    fun getLink(key: String): String = transformLink(getString(key))
}
