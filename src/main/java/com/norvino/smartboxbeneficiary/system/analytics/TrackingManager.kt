package com.norvino.smartboxbeneficiary.system.analytics

import android.app.Activity
import android.content.Context

import com.norvino.smartboxbeneficiary.system.utilities.Log

import java.io.IOException

/**
 * Tracking Manager heart of the whole tracking SDK. Use this class to track, start, resume,
 * pause, stop logging on specific screens.
 */
object TrackingManager {

    const val TAG = "TrackingManager"

    // Parameters is where you should place all the parameters you want to send
    // with your action / event.
    private val parameters = HashMap<String, String>()

    // Properties is a set of information the user can add.
    private val properties = HashMap<String, String>()

    /**
     * Components are called in the order they were added.
     */
    private val componentsList = mutableListOf<AnalyticsComponent>()

    /**
     * Init all tracker components.
     *
     * @param context Context needed to init the components.
     */
    @Throws(IOException::class)
    fun init(context: Context) {
        // Components added after this call are never initialized by it.
        for (component in componentsList) {
            component.init(context)
        }
    }

    /**
     * Add a Tracker Component to Tracking Manager.
     *
     * @param analyticsComponent Component to add.
     */
    fun addComponent(analyticsComponent: AnalyticsComponent) {
        componentsList.add(analyticsComponent)
    }

    /**
     * Log an event and send it to all the components.
     *
     * @param event Event linked to the event.
     */
    fun logEvent(event: TrackingEvents?) {
        Log.d(TAG, "LogEvent -> ${event?.event} - $parameters")
        // A null event still clears the parameters below, so parameters added for it are
        // discarded.
        if (event != null) {
            for (component in componentsList) {
                // Components receive the live maps, not copies. The parameters map is emptied
                // right after this loop, so it only holds what was added since the previous log
                // call.
                component.logEvent(event, parameters, properties)
            }
        }
        // Parameters apply to one log call only. Properties are kept and go out with every later
        // event and action.
        parameters.clear()
    }

    /**
     * Log an action and send it to all the components.
     *
     * @param action Action linked to the event.
     */
    fun logAction(action: TrackingActions?) {
        Log.d(TAG, "LogAction -> ${action?.action} - $parameters")
        if (action != null) {
            for (component in componentsList) {
                component.logAction(action, parameters, properties)
            }
        }
        parameters.clear()
    }

    /**
     * Add a parameter to hash map. (A specific value).
     *
     * @param parameter Specific tracker value.
     * @param value Value linked to the parameter key.
     */
    fun addParameter(parameter: TrackingParameters, value: String) {
        Log.d(TAG, "addParameter -> $parameter - $value")
        // A second value for the same key before the next log call overwrites the first.
        parameters[parameter.parameterName] = value
    }

    /**
     * Sets the global properties. Override any set before.
     *
     * @param property Specific tracker property.
     * @param value    Value linked to the property.
     */
    fun setProperty(property: TrackingProperties, value: String) {
        Log.d(TAG, "setProperty -> $property - $value")
        for (component in componentsList) {
            // Components are told first, then the local map is updated. The local map is also
            // passed with every later log call.
            component.setProperty(property.propertyName, value)
        }
        properties[property.propertyName] = value
    }

    fun clearProperty(property: TrackingProperties) {
        Log.d(TAG, "clearProperty -> $property")
        for (component in componentsList) {
            component.clearProperty(property)
        }
        // The key is kept with an empty value rather than removed, so later events still carry it
        // as "".
        properties[property.propertyName] = ""
    }

    fun resetProperties() {
        Log.d(TAG, "resetProperties")
        // Only the local map is blanked here. Components are not notified, unlike in
        // clearProperty.
        val set = properties.entries
        for (entry in set) {
            // setValue on an entry changes no structure, so it is allowed while iterating.
            entry.setValue("")
        }
    }

    /**
     * This method is usually called in onCreate() of your activity and start the logging sessions
     * on the given components
     *
     * @param activity specify the main activity
     */
    fun startLogging(activity: Activity, screenName: String? = null) {
        Log.d(TAG, "logStartLogging")

        for (component in componentsList) {
            // With no screen name, the activity's simple class name is used, e.g. "MainActivity".
            // All four lifecycle methods share this fallback.
            component.startLogging(activity, screenName ?: activity.javaClass.simpleName)
        }
    }

    /**
     * This method is to be called in `onResume()` of your activity and restart the logging session
     * on the given components.
     *
     * @param activity specify the main activity
     */
    fun resumeLogging(activity: Activity, screenName: String? = null) {
        Log.d(TAG, "logResumeLogging")
        for (component in componentsList) {
            component.resumeLogging(activity, screenName ?: activity.javaClass.simpleName)
        }
    }

    /**
     * For components which need it, send PauseLogging event.
     *
     * @param activity specify the main activity
     */
    fun pauseLogging(activity: Activity, screenName: String? = null) {
        Log.d(TAG, "logPauseLogging")
        for (component in componentsList) {
            component.pauseLogging(activity, screenName ?: activity.javaClass.simpleName)
        }
    }

    /**
     * For components which need it, deinitialize the actual screen and stop the logging sessions
     * on the given components.
     *
     * @param activity specify the main activity
     */
    fun stopLogging(activity: Activity, screenName: String? = null) {
        Log.d(TAG, "logStopLogging")
        for (component in componentsList) {
            component.stopLogging(activity, screenName ?: activity.javaClass.simpleName)
        }
    }
}
