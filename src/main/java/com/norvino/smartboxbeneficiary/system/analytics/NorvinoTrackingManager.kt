package com.norvino.smartboxbeneficiary.system.analytics

import android.content.Context

import com.norvino.smartboxbeneficiary.system.utilities.Log

import devliving.online.securedpreferencestore.SecuredPreferenceStore

import java.io.IOException
import java.util.UUID

/**
 * Specific implementation of the [TrackingManager] class for Norvino.
 */
object NorvinoTrackingManager {

    /**
     * Renaming this key makes existing installs miss their stored value, so each one generates and
     * keeps a new UUID.
     */
    const val USER_UUID_KEY = "advertiser_uuid"

    /**
     * Init all needed analytics components.
     *
     * @param applicationContext Application context needed to initialize tracking SDKs.
     */
    @Throws(IOException::class)
    fun init(applicationContext: Context) {
        // Components must be added before TrackingManager.init below, because init only
        // initializes the components registered at that moment.
        TrackingManager.addComponent(FirebaseAnalyticsComponent())
        Log.d("NorvinoApplication", "buildConfigIsDebug(false)")
        val adobeAnalyticsComponent = AdobeAnalyticsComponent()
        // The user id is set on the component before it is registered and initialized.
        adobeAnalyticsComponent.setUser(getUserUUID())
        TrackingManager.addComponent(adobeAnalyticsComponent)

        TrackingManager.init(applicationContext)
    }

    /**
     * Get / Generate the user UUID so that there is never 2 UUID diff.
     *
     * @return User UUID.
     */
    private fun getUserUUID(): String {

        val securedPreferenceStore = SecuredPreferenceStore.getSharedInstance()
        // A null result means no id was stored yet, as on a first launch, so one is created and
        // persisted for later launches.
        var uuid = securedPreferenceStore.getString(USER_UUID_KEY, null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            // apply() writes asynchronously; the returned value does not wait for the write.
            securedPreferenceStore.edit().putString(USER_UUID_KEY, uuid).apply()
        }

        return uuid
    }
}
