/*
 * Checks the settings screen, the account web page, the help and terms links and the offline
 * state, each test starting from the homepage drawer through pickInDrawer. Intents that leave the
 * app resolve only after installApp has registered a matching activity; the started intent is then
 * read back from the current activity's shadow. Frames are paused in pickInDrawer before any web
 * view appears, and each later check lets time pass through the driver.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.settings.activities.SettingsActivity
import com.norvino.smartboxbeneficiary.views.webview.activities.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetwork

/** J57 settings, J58 manage my account, J60 help and legal pages, J70 connectivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val driver = AppDriver()

    /** Logs in, reaches the homepage and picks [itemId] in its drawer. */
    private fun pickInDrawer(itemId: Int) {
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity })
        // Frames are paused before the drawer opens a screen with a web view, for the reason given
        // on pauseFrames.
        pauseFrames()
        // Runs the menu item's action directly, without opening the drawer; 0 passes no flags.
        driver.view<NavigationView>(R.id.navigation).menu.performIdentifierAction(itemId, 0)
        driver.idle(1)
    }

    /** Installs an app that handles [action] for URIs of [scheme], as the device has. */
    private fun installApp(packageName: String, action: String, scheme: String) {
        val application = ApplicationProvider.getApplicationContext<android.app.Application>()
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(application.packageManager).addActivityIfNotPresent(component)
        // An activity receives implicit intents passed to startActivity only if its filter has the
        // DEFAULT category, so without it the intent would not resolve.
        shadowOf(application.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    /**
     * The shadow exposes the web view's client and the last URL it loaded.
     */
    private fun webView() = shadowOf(driver.view<WebView>(R.id.webview_id))

    /**
     * The web view's loading indicator loops for ever; with frames paused, it runs only while the
     * test lets time pass (else each frame brings the next at once and the looper never idles).
     */
    private fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @Test
    fun `the drawer opens the settings, whose manage-account row opens the account page signed in`() {
        pickInDrawer(R.id.nav_settings)
        assertTrue(driver.runUntil(5) { it is SettingsActivity })
        // Both rows must be on screen.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Push notifications", "Manage my account")))

        driver.click(R.id.settings_manage_account_container)
        assertTrue(driver.runUntil(5) { it is WebviewActivity })

        // The credentials are posted to the login page first; its redirect opens the account page.
        webView().webViewClient.shouldOverrideUrlLoading(driver.view(R.id.webview_id), "https://web.norvino.example/account")
        // Exactly one path segment, matched by \w+, sits between the host and /account/settings;
        // on failure the message shows the URL.
        assertTrue(webView().lastLoadedUrl, webView().lastLoadedUrl.matches(Regex("https://web\\.norvino\\.example/\\w+/account/settings")))
    }

    @Test
    fun `the push switch of the settings opens the system settings of the app`() {
        // Without an app for the details-settings action and the package scheme, the switch's
        // intent would not resolve.
        installApp("com.android.settings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package")
        pickInDrawer(R.id.nav_settings)
        assertTrue(driver.runUntil(5) { it is SettingsActivity })
        // The switch starts out checked.
        assertTrue(driver.view<Switch>(R.id.settings_push_notifications_toggle).isChecked)

        driver.click(R.id.settings_push_notifications_toggle)

        // The switch starts an activity instead of toggling in place; its intent is taken from the
        // current activity's shadow.
        val opened = shadowOf(driver.current).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        // The data is a package URI naming the app's own package.
        assertEquals("package:com.norvino.smartboxbeneficiary", opened.dataString)
    }

    @Test
    fun `help opens in the web view with the drawer, terms in the browser`() {
        // A browser for https lets the terms link resolve outside the app.
        installApp("com.android.browser", Intent.ACTION_VIEW, "https")
        pickInDrawer(R.id.nav_help)
        assertTrue(driver.runUntil(5) { it is WebviewActivity })
        assertTrue(webView().lastLoadedUrl, webView().lastLoadedUrl.matches(Regex("https://web\\.norvino\\.example/\\w+/help")))
        // The toolbar with the menu shows because help was reached from the drawer.
        assertEquals(View.VISIBLE, driver.view<View>(R.id.webview_toolbar_with_menu).visibility)

        driver.click(R.id.webview_navigation_terms)
        val browser = shadowOf(driver.current).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Only the end of the path is checked, so the host and the rest of the path may vary.
        assertTrue(browser.dataString, browser.dataString!!.endsWith("/terms-and-conditions"))
    }

    @Test
    fun `offline, the manage-account row of the settings is disabled`() {
        pickInDrawer(R.id.nav_settings)
        assertTrue(driver.runUntil(5) { it is SettingsActivity })
        // While online, the row starts enabled.
        assertTrue(driver.view<View>(R.id.settings_manage_account_container).isEnabled)

        val connectivity = shadowOf(driver.current.getSystemService(ConnectivityManager::class.java))
        // Going offline takes both steps: no active network for code that asks for it, and onLost
        // for each registered callback.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        // One second lets the app react before the row is checked.
        driver.idle(1)

        assertFalse(driver.view<View>(R.id.settings_manage_account_container).isEnabled)
    }
}
