// Stands in for the legacy Crashlytics (Fabric) API, com.crashlytics.android.Crashlytics, which no
// registry serves. Nothing is sent: a non-fatal report goes to the device log with the custom keys
// set at that moment.
package com.crashlytics.android

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Crashlytics {

    private const val TAG = "Crashlytics"

    private val customKeys = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.w(TAG, "Non-fatal, keys ${customKeys.toSortedMap()}", throwable)
    }

    @JvmStatic
    fun setString(key: String, value: String) {
        customKeys[key] = value
    }

    @JvmStatic
    fun setInt(key: String, value: Int) = setString(key, value.toString())

    @JvmStatic
    fun setBool(key: String, value: Boolean) = setString(key, value.toString())

    @JvmStatic
    fun setDouble(key: String, value: Double) = setString(key, value.toString())

    @JvmStatic
    fun setFloat(key: String, value: Float) = setString(key, value.toString())
}
