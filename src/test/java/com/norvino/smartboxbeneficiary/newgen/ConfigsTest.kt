/*
 * End-to-end tests of ConfigsActivity, the settings screen, against a backend on the local host at
 * AppDriver.PORT. Some tests open the screen straight from an intent. Others first log in and wait
 * for the homepage, so the logged-in options appear. backendCall and createAccount talk to the
 * backend outside the app: they set up an account with a registered voucher, and later check what
 * deleting the account left behind. The language test goes from the settings to the welcome
 * screen. It checks the chosen locale in the preferences, in the store state and in the activity's
 * configuration.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Spinner
import androidx.test.core.app.ApplicationProvider
import com.norvino.beneficiary.settings.configs.ConfigsActivity
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.registerboxlogin.activities.RegisterBoxLoginActivity
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** The new version's settings (configs): the account's options, notifications, deleting the account, the language. */
@RunWith(RobolectricTestRunner::class)
class ConfigsTest {

    @get:Rule
    val driver = AppDriver()

    /** Starts the settings screen as Android starts it, from an intent. */
    private fun openSettings() =
        driver.open(Intent(ApplicationProvider.getApplicationContext<Application>(), ConfigsActivity::class.java))

    /** Logs [email] in, lets the app start to its homepage, then opens the settings. */
    private fun openSettingsLoggedIn(email: String = "demo@example.com", password: String = "Demo1234") {
        driver.logIn(email, password).launch()
        // The homepage must be reached before the settings open, so the session is fully set up
        // when the options are read.
        assertTrue(driver.runUntil(30) { it is HomepageActivity })
        openSettings()
    }

    /**
     * Sends one request over a plain HttpURLConnection. A body, when given, is written before the
     * response is read, and reading inputStream throws on an error status, so a failed setup call
     * fails the test. The token, when given, goes in a Bearer Authorization header.
     */
    private fun backendCall(method: String, path: String, body: String? = null, token: String? = null): String {
        val connection = URL("http://127.0.0.1:${AppDriver.PORT}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        body?.let {
            connection.doOutput = true
            connection.outputStream.use { out -> out.write(it.toByteArray()) }
        }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /**
     * Creates an account with the password Secret99 and pulls the token out of the JSON answer by
     * regex. The !! fails the test if no token field comes back.
     */
    private fun createAccount(email: String): String = Regex("\"token\":\"([^\"]+)\"").find(
        backendCall("POST", "beneficiary", """{"email":"$email","password":"Secret99","brand":"SBXFR","country":"FR"}""")
    )!!.groupValues[1]

    @Test
    fun `logged in, the settings show the account's options`() {
        openSettingsLoggedIn()
        assertTrue(driver.texts().toString(),
            driver.texts().containsAll(listOf("Settings", "Push notifications", "Manage my account", "Delete my account")))
        // The country and language entry is expected only while logged out; the language test
        // opens the settings without logging in and clicks it.
        assertFalse("Country and language" in driver.texts())
    }

    @Test
    fun `the notifications switch opens the app's page of the system settings`() {
        openSettings()
        driver.click(R.id.notifications_switch)

        // nextStartedActivity takes the oldest intent recorded as started from the current
        // activity.
        val opened = shadowOf(driver.current).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        // The app-details settings page is addressed by the package: scheme followed by the app's
        // package name.
        assertEquals("package:com.norvino.smartboxbeneficiary", opened.dataString)
    }

    @Test
    fun `a deleted account leaves the backend and the session, and no longer logs in`() {
        val token = createAccount("leaving@example.com")
        // A voucher is registered to the new account first, so the final check can show that
        // deletion released it.
        backendCall("POST", "voucher/register", """{"id":"100000001","confirmationCode":"123"}""", token)
        openSettingsLoggedIn("leaving@example.com", "Secret99")

        driver.clickText("Delete my account")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.yes).performClick()
        // The finish button is shown only once the deletion has completed, so the test waits for
        // it before clicking.
        assertTrue(driver.runUntil(10) { dialog.findViewById<View>(R.id.finish).isShown })
        dialog.findViewById<View>(R.id.finish).performClick()
        driver.idle(1)

        // Deletion has three expected effects: the stored credentials lose their token, the store
        // leaves its logged-in state, and the backend refuses the old password with 401.
        assertNull(AuthenticationInfo.retrieveUserCredentials().token)
        assertFalse(mainStore.state.isLoggedIn)
        val refused = assertThrows(ClientException::class.java) { driver.logIn("leaving@example.com", "Secret99") }
        assertEquals(401, refused.statusCode)
        // The e-mail address is free again, and the voucher is no longer registered to it
        val newToken = createAccount("leaving@example.com")
        // Re-creating the same address must succeed. The new account's registered-voucher list
        // must be empty, so the earlier voucher did not follow the e-mail address.
        assertEquals("""{"paging":{"totalCount":0},"data":[]}""", backendCall("GET", "voucher/registered", token = newToken))
    }

    @Test
    fun `a country and language picked from the settings is stored and applies`() {
        openSettings()
        driver.clickText("Country and language")
        assertTrue(driver.runUntil(5) { it is WelcomeActivity })

        val italy = Locale("it", "IT")
        val spinner = driver.view<Spinner>(R.id.welcome_language_spinner)
        // The spinner's items are Locale objects, so the first item equal to it_IT is selected.
        // first() throws if Italian is not offered.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == italy })
        // Idling lets the selection listener run before Next is pressed.
        driver.idle(1)
        driver.click(R.id.welcome_next_button)

        assertTrue(driver.runUntil(10) { it is RegisterBoxLoginActivity })
        // The preference holds Locale.toString's form, language_COUNTRY, which for Italy is it_IT.
        assertEquals("it_IT", NorvinoPreferenceManager.defaultSharedPreferences.getString("language", null))
        assertEquals(italy, mainStore.state.settings.location)
        // The locale must also reach the running activity's resources, not only the stored
        // setting.
        assertEquals(italy, driver.current.resources.configuration.locales[0])
    }
}
