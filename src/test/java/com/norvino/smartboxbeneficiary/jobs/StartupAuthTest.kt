/*
 * Exercises the app's start: the onboarding and country choice, the fallback from the device
 * locale, the Remote Config gates for maintenance and updates, the unsupported-Android dialog,
 * e-mail sign-in and its failures, and token renewal at launch. The gate tests override a Remote
 * Config default through StartupAuthSteps before launching, and tearDown restores the XML defaults
 * so no override reaches the next test. Static state that a test changes, namely the default
 * locale, LanguageManager.selectedLocale and Build.VERSION.SDK_INT, is restored in a finally
 * block. The sign-in tests pause frames before the login screen and wait with steps.await.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Spinner
import androidx.test.core.app.ApplicationProvider
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.model.Token
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import com.norvino.smartboxbeneficiary.views.registerboxlogin.activities.RegisterBoxLoginActivity
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

/** J02 update and maintenance gate, J03 onboarding, J04 country, J05 landing, J06 log in, J08 session renewal. */
@RunWith(RobolectricTestRunner::class)
class StartupAuthTest {

    @get:Rule
    val driver = AppDriver()
    private val steps = StartupAuthSteps(driver)

    @After
    fun tearDown() {
        // steps.remoteConfig writes straight into the FirebaseRemoteConfig instance's defaults, so
        // those defaults are reset from the XML after every test.
        steps.resetRemoteConfig()
    }

    @Test
    fun `a new user pages through the onboarding, picks a country and lands on register-or-log-in`() {
        // has_seen_onboarding is not set, so the start leads to the onboarding.
        driver.launch()
        assertTrue(driver.runUntil(20) { it is OnboardingActivity })
        // Five taps on next page through to the end of the onboarding.
        repeat(5) { driver.click(R.id.onboarding_next) }
        assertTrue(driver.runUntil(10) { it is WelcomeActivity })

        val spinner = driver.view<Spinner>(R.id.welcome_language_spinner)
        // Picks the first spinner position whose item equals the Spain-Spanish locale; throws if
        // the spinner has none.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == Locale("es", "ES") })
        driver.idle(1)
        // The spinner's label for the chosen locale.
        assertTrue(driver.texts().toString(), "España - Español" in driver.texts())
        driver.click(R.id.welcome_next_button)

        assertTrue(driver.runUntil(10) { it is RegisterBoxLoginActivity })
        assertTrue(driver.texts().containsAll(listOf("Register my box", "Sign in")))
        // The choice reaches the main store's settings and the preferences, where it is kept as
        // language and country joined by an underscore.
        assertEquals(Locale("es", "ES"), mainStore.state.settings.location)
        val preferences = NorvinoPreferenceManager.defaultSharedPreferences
        assertEquals("es_ES", preferences.getString("language", null))
        // Passing the onboarding sets the flag that the other tests set by hand to skip it.
        assertTrue(preferences.getBoolean("has_seen_onboarding", false))
        // The cancellation policy is loaded in the chosen language
        assertTrue(mainStore.state.content.content.toString(), mainStore.state.content.content!!.startsWith("<p>Puedes cancelar"))
    }

    @Test
    fun `a device whose language has no country takes the app's locale of that language`() {
        // Both values are static and outlive the test, so they are saved here and restored in
        // finally.
        val deviceLocale = Locale.getDefault()
        val appLocale = LanguageManager.selectedLocale
        try {
            // A device locale with a language but no country.
            Locale.setDefault(Locale("fr"))
            // Cleared so that setNewLanguage has to choose from the device locale.
            LanguageManager.selectedLocale = null
            LanguageManager.setNewLanguage(ApplicationProvider.getApplicationContext())
            // Only the language is checked; the country is whatever the app pairs with French.
            assertEquals("fr", LanguageManager.selectedLocale!!.language)
        } finally {
            Locale.setDefault(deviceLocale)
            LanguageManager.selectedLocale = appLocale
        }
    }

    @Test
    fun `in maintenance mode the start stops at its dialog`() {
        steps.remoteConfig("maintenanceModeEnabled", "true")
        driver.launch()
        // The predicate asks whether the splash screen was left; assertFalse requires the start to
        // stay on it for all five seconds.
        assertFalse(steps.await(5) { it !is SplashscreenActivity })

        assertEquals(listOf("The service is under maintenance. Please come back later.", "OK"), driver.dialogTexts())
        steps.clickDialog(DialogInterface.BUTTON_POSITIVE)
        // OK closes the app rather than letting the start go on.
        assertTrue(driver.current.isFinishing)
    }

    @Test
    fun `a suggested update can be put off and the start goes on`() {
        // Sets the version the app compares itself against when it suggests an update.
        steps.remoteConfig("currentAppVersion", "9.0")
        driver.launch()
        assertFalse(steps.await(5) { it !is SplashscreenActivity })

        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().containsAll(listOf("Update available", "Continue", "Update")))
        // The negative button is Continue, which puts the update off.
        steps.clickDialog(DialogInterface.BUTTON_NEGATIVE)
        // Without the onboarding flag, the start goes on to the onboarding.
        assertTrue(steps.await(10) { it is OnboardingActivity })
    }

    @Test
    fun `a forced update offers only the store page of the app`() {
        // Sets a minimum version, which makes the update forced.
        steps.remoteConfig("minAppVersion", "2.0")
        driver.launch()
        // The predicate is always false, so this only lets five seconds pass for the dialog.
        steps.await(5) { false }

        // There is no Continue button, so the update cannot be put off.
        assertFalse(driver.dialogTexts().toString(), "Continue" in driver.dialogTexts())
        steps.clickDialog(DialogInterface.BUTTON_POSITIVE)
        val store = shadowOf(driver.current).nextStartedActivity
        // The positive button opens the store page found by the app's own package id.
        assertEquals("market://details?id=com.norvino.smartboxbeneficiary", store.dataString)
        // The app finishes after sending the user to the store.
        assertTrue(driver.current.isFinishing)
    }

    @Test
    fun `on an Android version no longer supported, the dialog's button opens the web site of the country`() {
        // SDK_INT is written through reflection to an older release; finally sets it back so later
        // tests run at the usual level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            // Lets the site's ACTION_VIEW intent resolve to a browser.
            driver.installBrowser()
            driver.launch()
            steps.await(5) { false }

            assertTrue(driver.dialogTexts().toString(), "This version of Android will soon no longer be supported." in driver.dialogTexts())
            steps.clickDialog(DialogInterface.BUTTON_POSITIVE)
            val browser = shadowOf(driver.current).nextStartedActivity
            // The URL is on the web host, with path characters of word characters and slashes, and
            // it ends in a slash.
            assertTrue(browser.dataString, browser.dataString!!.matches(Regex("https://web\\.norvino\\.example/[\\w/]+/")))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }

    @Test
    fun `signing in with e-mail and password opens the homepage with the account's boxes`() {
        steps.toRegisterBoxLogin()
        steps.pauseFrames()
        driver.click(R.id.register_login_login_button)
        assertTrue(steps.await(5) { it is LoginActivity })

        // Credentials the test backend accepts.
        driver.type(R.id.login_input_email, "demo@example.com").type(R.id.login_input_password_account, "Demo1234")
        driver.click(R.id.login_button)

        assertTrue(driver.texts().toString(), steps.await(20) {
            it is HomepageActivity && driver.texts().containsAll(listOf("Adventure Days", "Weekend Getaways"))
        })
        // Signing in stores the e-mail with the credentials.
        assertEquals("demo@example.com", AuthenticationInfo.retrieveUserCredentials().email)
    }

    @Test
    fun `a short password keeps sign-in off, a wrong one is refused, a forgotten one is reset on the web`() {
        steps.toRegisterBoxLogin()
        steps.pauseFrames()
        driver.click(R.id.register_login_login_button)
        assertTrue(steps.await(5) { it is LoginActivity })

        // A five-character password keeps the button disabled; the eight-character one below
        // enables it.
        driver.type(R.id.login_input_email, "demo@example.com").type(R.id.login_input_password_account, "Demo1")
        assertFalse(driver.view<View>(R.id.login_button).isEnabled)

        driver.type(R.id.login_input_password_account, "Wrong123")
        assertTrue(driver.view<View>(R.id.login_button).isEnabled)
        driver.click(R.id.login_button)
        // The predicate is always false, so this only lets three seconds pass for the refusal
        // dialog.
        steps.await(3) { false }

        assertEquals(listOf("Sign-in failed", "The email or password is not correct.", "OK"), driver.dialogTexts())
        // A refusal keeps the user on the login screen.
        assertTrue(driver.current is LoginActivity)
        // No token is stored after a refused sign-in.
        assertEquals(null, AuthenticationInfo.retrieveUserCredentials().token)

        steps.clickDialog(DialogInterface.BUTTON_POSITIVE)
        // Lets the forgot-password link resolve to a browser.
        driver.installBrowser()
        driver.click(R.id.login_forgot_text)
        val browser = shadowOf(driver.current).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // Exactly one path segment comes before forgot-password.
        assertTrue(browser.dataString, browser.dataString!!.matches(Regex("https://web\\.norvino\\.example/\\w+/forgot-password")))
    }

    @Test
    fun `an expired token is renewed with the stored credentials and the boxes still load`() {
        // logIn stores valid credentials; storeToken then overwrites them with a token the backend
        // no longer knows.
        driver.logIn()
        storeToken("demo@example.com", "Demo1234", "expired")
        driver.launch()

        assertTrue(driver.texts().toString(), driver.runUntil(30) {
            it is HomepageActivity && driver.texts().containsAll(listOf("Adventure Days", "Weekend Getaways"))
        })
        // The token was renewed with the stored e-mail and password.
        assertNotEquals("expired", AuthenticationInfo.retrieveUserCredentials().token?.token)
    }

    @Test
    fun `when the renewal is refused the user is logged out to the welcome screen`() {
        driver.logIn()
        // The backend does not accept this password, so renewing the expired token fails.
        storeToken("demo@example.com", "Changed99", "expired")
        driver.launch()

        assertTrue(driver.runUntil(30) { it is WelcomeActivity })
        // Logging out clears the stored e-mail.
        assertEquals(null, AuthenticationInfo.retrieveUserCredentials().email)
    }

    /** The credentials the app keeps, with a token the backend no longer knows. */
    private fun storeToken(email: String, password: String, token: String) =
        FullUserInfo(UserInfo(), AuthenticationInfo(email, password, Token(token))).storeUserCredentials()
}
