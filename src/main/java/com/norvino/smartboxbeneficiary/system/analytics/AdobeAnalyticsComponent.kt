package com.norvino.smartboxbeneficiary.system.analytics

// Stands in for the Adobe Analytics service, which can't be reached here: every call is written to
// the app log, tagged with the user id, instead of being sent.

import android.app.Activity
import android.content.Context
import android.util.Log

class AdobeAnalyticsComponent : AnalyticsComponent {

    private val TAG = "AdobeAnalytics"

    private var user: String? = null

    /**
     * The id every later call is reported under.
     */
    fun setUser(user: String) {
        this.user = user
    }

    override fun init(context: Context) {
        Log.d(TAG, "init user($user)")
    }

    override fun logEvent(event: TrackingEvents, parameters: Map<String, String>, properties: Map<String, String>) {
        Log.d(TAG, "user($user) event ${event.event} $parameters $properties")
    }

    override fun logAction(action: TrackingActions, parameters: Map<String, String>, properties: Map<String, String>) {
        Log.d(TAG, "user($user) action ${action.action} $parameters $properties")
    }

    override fun setProperty(propertyName: String, value: String) {
        Log.d(TAG, "user($user) property $propertyName = $value")
    }

    override fun clearProperty(property: TrackingProperties) {
        Log.d(TAG, "user($user) property ${property.propertyName} cleared")
    }

    override fun startLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "user($user) screen $screenName started")
    }

    override fun resumeLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "user($user) screen $screenName resumed")
    }

    override fun pauseLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "user($user) screen $screenName paused")
    }

    override fun stopLogging(activity: Activity, screenName: String) {
        Log.d(TAG, "user($user) screen $screenName stopped")
    }
}
