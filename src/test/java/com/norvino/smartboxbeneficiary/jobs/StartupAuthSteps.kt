package com.norvino.smartboxbeneficiary.jobs

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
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

    fun dialogTexts(): List<String> = dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    fun clickDialog(which: Int) {
        dialog()!!.getButton(which).performClick()
        driver.idle(1)
    }

    /** Clicks the view of the current screen that shows [text]. */
    fun clickText(text: String) {
        find(driver.current.window.decorView, text)!!.performClick()
        driver.idle(1)
    }

    /** Installs a browser, as the device has: links open only when an app takes them. */
    fun installBrowser() {
        val packageManager = shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager)
        val browser = ComponentName("com.android.browser", "com.android.browser.Main")
        packageManager.addActivityIfNotPresent(browser)
        packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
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

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
