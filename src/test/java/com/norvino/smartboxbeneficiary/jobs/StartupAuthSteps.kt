package com.norvino.smartboxbeneficiary.jobs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.registerboxlogin.activities.RegisterBoxLoginActivity
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** Steps shared by the start-up and sign-in tests (J01-J11). */
internal class StartupAuthSteps(private val driver: AppDriver) {

    /**
     * The login screens move their button on every layout, so each frame brings the next; with
     * frames paused they run only while the test lets time pass (else the looper never idles).
     */
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** As [AppDriver.runUntil], letting a second pass (and so frames run) before each look. */
    fun await(seconds: Int, done: (Activity) -> Boolean): Boolean =
        (0 until seconds).any { driver.idle(1); driver.runUntil(1, done) }

    /** A returning user who has seen the onboarding starts the app and picks the first country. */
    fun toRegisterBoxLogin() {
        NorvinoPreferenceManager.defaultSharedPreferences.edit().putBoolean("has_seen_onboarding", true).commit()
        driver.launch()
        assertTrue(driver.runUntil(20) { it is WelcomeActivity })
        driver.click(R.id.welcome_next_button)
        assertTrue(driver.runUntil(10) { it is RegisterBoxLoginActivity })
    }

    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }

    fun clickDialog(which: Int) {
        dialog()!!.getButton(which).performClick()
        driver.idle(1)
    }

    /** Gives a Remote Config key another value, as the console would. */
    fun remoteConfig(key: String, value: String) {
        FirebaseRemoteConfiguration.getString(key)
        val config = FirebaseRemoteConfig.getInstance()
        val defaults = FirebaseRemoteConfig::class.java.getDeclaredField("defaults").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        defaults.set(config, (defaults.get(config) as Map<String, String>) + (key to value))
    }

    fun resetRemoteConfig() = FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults)
}
