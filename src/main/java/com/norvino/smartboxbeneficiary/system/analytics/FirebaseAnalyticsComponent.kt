/*
 * Implements the analytics interface by writing each call as one debug line under the
 * FirebaseAnalytics tag. It keeps no state, so its methods can be called in any order, init
 * included. It logs through android.util.Log directly, so the debug switch of the app's own Log
 * does not silence these lines.
 */
package com.norvino.smartboxbeneficiary.system.analytics

// Stands in for the Firebase Analytics service, which can't be reached here: every call is written
// to the app log instead of being sent.

import android.app.Activity
import android.content.Context
import android.util.Log

class FirebaseAnalyticsComponent : AnalyticsComponent {

    private val TAG = "FirebaseAnalytics"

    override fun init(context: Context) {
        Log.d(TAG, "init")
    }

    override fun logEvent(event: TrackingEvents, parameters: Map<String, String>, properties: Map<String, String>) {
        // Both maps are printed with their own toString, for example {screen=home}, and an empty
        // map shows as {}.
        Log.d(TAG, "event ${event.event} $parameters $properties")
    }

    override fun logAction(action: TrackingActions, parameters: Map<String, String>, properties: Map<String, String>) {
        Log.d(TAG, "action ${action.action} $parameters $properties")
    }

    override fun setProperty(propertyName: String, value: String) {
        Log.d(TAG, "property $propertyName = $value")
    }

    override fun clearProperty(property: TrackingProperties) {
        Log.d(TAG, "property ${property.propertyName} cleared")
    }

    /**
     * The four screen callbacks differ only in the verb logged after the screen name.
     */
    override fun startLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "screen $screenName started")
    }

    override fun resumeLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "screen $screenName resumed")
    }

    override fun pauseLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "screen $screenName paused")
    }

    override fun stopLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "screen $screenName stopped")
    }
}
