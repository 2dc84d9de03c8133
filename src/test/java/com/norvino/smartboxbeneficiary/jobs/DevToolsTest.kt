/*
 * Robolectric tests of the dev settings screen, which switches the backend environment and keeps
 * test credentials per environment. openDevSettings launches the app, waits for the onboarding
 * screen and starts DevSettingsActivity from it by an explicit intent. selectEnvironment picks an
 * environment by its position in the spinner, and the tests then type credentials and save them,
 * in that order, because a save applies to the environment that is selected. Position 1 is the
 * environment that the splash screen names "Local (emulator)", and position 0 starts with no saved
 * e-mail.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.devsettings.activities.DevSettingsActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J69: the dev settings switch the backend environment and keep test credentials per environment. */
@RunWith(RobolectricTestRunner::class)
class DevToolsTest {

    /**
     * This driver is built without a callback, unlike the other test classes.
     */
    @get:Rule
    val driver = AppDriver()

    /** No code of the app starts the dev settings: a debug launcher entry does. */
    private fun openDevSettings() {
        driver.launch()
        assertTrue(driver.runUntil(20) { it is OnboardingActivity })
        // The current activity starts the dev settings itself, standing in for the debug launcher
        // entry.
        driver.current.startActivity(Intent(driver.current, DevSettingsActivity::class.java))
        assertTrue(driver.runUntil(5) { it is DevSettingsActivity })
    }

    private fun selectEnvironment(position: Int) {
        // The driver idles after the selection so that whatever the screen does on a selection has
        // run before the fields are read or typed into.
        driver.view<Spinner>(R.id.dev_endpoint_spinner).setSelection(position)
        driver.idle(1)
    }

    @Test
    fun `a saved environment is used from the restart on, and the splash warns of it`() {
        openDevSettings()
        selectEnvironment(1)
        // type returns the driver, so the two fields are filled in one chain.
        driver.type(R.id.dev_settings_editText_email, "tester@example.com").type(R.id.dev_settings_editText_password, "Secret12")
        driver.click(R.id.dev_settings_button_save)
        // The save is confirmed only by a toast, which the shadow keeps for reading.
        assertEquals("Saved successfully.", ShadowToast.getTextOfLatestToast())

        // The floating button leads to a restart, which is expected to end on the splash screen.
        driver.click(R.id.dev_settings_floatingActionButton)

        assertTrue(driver.runUntil(5) { it is SplashscreenActivity })
        // The splash warns of the saved environment by its name.
        assertTrue(driver.texts().toString(), "Warning:\n Environment: Local (emulator)" in driver.texts())
    }

    @Test
    fun `each environment shows the test credentials saved for it`() {
        openDevSettings()
        selectEnvironment(1)
        driver.type(R.id.dev_settings_editText_email, "tester@example.com").type(R.id.dev_settings_editText_password, "Secret12")
        driver.click(R.id.dev_settings_button_save)

        selectEnvironment(0)
        // Environment 0 has nothing saved, so its e-mail field is empty, and switching back to 1
        // must bring back both saved values.
        assertEquals("", driver.view<EditText>(R.id.dev_settings_editText_email).text.toString())
        selectEnvironment(1)
        assertEquals("tester@example.com", driver.view<EditText>(R.id.dev_settings_editText_email).text.toString())
        assertEquals("Secret12", driver.view<EditText>(R.id.dev_settings_editText_password).text.toString())
    }
}
