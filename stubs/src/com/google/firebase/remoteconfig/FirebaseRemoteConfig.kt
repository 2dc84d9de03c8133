// Stands in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase.remoteconfig): the
// served version no longer has the old API the code calls (setDefaults(Int), setConfigSettings,
// developer mode), and there is no Remote Config server here.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

/**
 * Values come from the app's defaults XML only: no server values exist, so a fetch succeeds at
 * once with nothing new and [activate] has nothing to activate.
 */
class FirebaseRemoteConfig private constructor() {

    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    @Volatile
    private var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()

    val info: FirebaseRemoteConfigInfo
        get() = FirebaseRemoteConfigInfo(configSettings)

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        configSettings = settings
    }

    /**
     * Replaces the defaults with the entries of an XML resource shaped
     * <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>, read through the
     * application's resources.
     */
    fun setDefaults(resourceId: Int) {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        val entries = mutableMapOf<String, String>()
        var element: String? = null
        var key: String? = null
        var value: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> element = parser.name
                XmlPullParser.TEXT -> when (element) {
                    "key" -> key = parser.text
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") {
                        key?.let { entries[it] = value ?: "" }
                        key = null
                        value = null
                    }
                    element = null
                }
            }
            event = parser.next()
        }
        parser.close()
        defaults = entries
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> = Tasks.forResult(null)

    /**
     * True when fetched values were activated; nothing is ever fetched here.
     */
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""

    /**
     * 0 when the key is unknown or its value is not a whole number.
     */
    fun getLong(key: String): Long = defaults[key]?.trim()?.toLongOrNull() ?: 0L

    fun getDouble(key: String): Double = defaults[key]?.trim()?.toDoubleOrNull() ?: 0.0

    /**
     * "1", "true", "t", "yes", "y" and "on" (any case) are true; anything else is false.
     */
    fun getBoolean(key: String): Boolean =
            defaults[key]?.trim()?.lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    fun getByteArray(key: String): ByteArray = getString(key).toByteArray(Charsets.UTF_8)

    companion object {
        private val shared: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
