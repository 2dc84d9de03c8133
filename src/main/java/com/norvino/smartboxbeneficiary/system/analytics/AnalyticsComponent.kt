/*
 * Declares what an analytics service must accept: setup with a context, events and actions with
 * parameter and property maps, setting and clearing user properties, and four screen lifecycle
 * steps that each take the activity and screen name.
 */
package com.norvino.smartboxbeneficiary.system.analytics

import android.app.Activity
import android.content.Context

/**
 * One analytics service behind [TrackingManager], which forwards every call to each component it
 * holds.
 */
interface AnalyticsComponent {

    fun init(context: Context)

    fun logEvent(event: TrackingEvents, parameters: Map<String, String>, properties: Map<String, String>)

    fun logAction(action: TrackingActions, parameters: Map<String, String>, properties: Map<String, String>)

    fun setProperty(propertyName: String, value: String)

    /**
     * Clears a property by its enum entry, while setProperty takes a raw name.
     */
    fun clearProperty(property: TrackingProperties)

    fun startLogging(activity: Activity, screenName: String)

    fun resumeLogging(activity: Activity, screenName: String)

    fun pauseLogging(activity: Activity, screenName: String)

    fun stopLogging(activity: Activity, screenName: String)
}
