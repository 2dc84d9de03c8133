/*
 * Tests that ForceUpdateNavigator and UrlOpener start their screens from the activity that the
 * ActivityProvider reports as being in front. The ActivityProvider is built from the application
 * context when each test instance is created. Two tests launch the app through the AppDriver rule
 * before calling a navigator. The third never launches, and it expects no activity to be started
 * at all. The force-update test follows the dialog through a click on its positive button, then
 * plays a return to the app with the instrumentation's lifecycle calls.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.navigation2.ForceUpdateNavigator
import app.navigation2.UrlOpener
import com.norvino.beneficiary.core.app.AppForceUpdateActivity
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import lifecycle.ActivityProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The other versions' navigators, as they start screens from the activity in front. */
@RunWith(RobolectricTestRunner::class)
class CommonUiTest {

    @get:Rule
    val driver = AppDriver()

    /**
     * The application context is shared by the provider and the assertions, so string lookups
     * match what the screens show.
     */
    private val application = ApplicationProvider.getApplicationContext<Application>()

    /** The provider knows the activity in front from the start of the app on. */
    private val activityProvider = ActivityProvider(application)

    @Test
    fun forceUpdateOpensTheUpdateScreenWithTheProgramsDialog() {
        driver.launch()
        ForceUpdateNavigator(activityProvider).navigateToForceUpdate()

        // runUntil reports whether the condition held on the current activity within its bound.
        // Asserting on that result makes a timeout fail the test instead of passing silently.
        assertTrue(driver.runUntil(5) { it is AppForceUpdateActivity })
        val dialog = driver.dialogTexts()
        // The dialog's texts are put in the failure message, so a missing title shows what the
        // dialog held instead.
        assertTrue(dialog.toString(), application.getString(R.string.update_title) in dialog)
        assertTrue(dialog.toString(), application.getString(R.string.update_update_button) in dialog)

        // Update leads to the store; back from it, the dialog shows again
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle(1)
        // The positive button dismisses the dialog, so no dialog texts remain before the return is
        // played.
        assertTrue(driver.dialogTexts().isEmpty())
        // Pause, stop, restart, start and resume run in the order Android uses when the user
        // leaves an activity and comes back. The dialog must appear again on that return.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(driver.current)
            callActivityOnStop(driver.current)
            callActivityOnRestart(driver.current)
            callActivityOnStart(driver.current)
            callActivityOnResume(driver.current)
        }
        assertTrue(application.getString(R.string.update_title) in driver.dialogTexts())
    }

    @Test
    fun urlOpenerViewsTheUrlFromTheActivityInFront() {
        driver.installBrowser()
        driver.launch()
        UrlOpener(activityProvider).openUrl("https://www.norvino.example/help")

        // The splash may have started screens of its own before
        val started = generateSequence { shadowOf(driver.current).nextStartedActivity }
            .first { it.action == Intent.ACTION_VIEW }
        // generateSequence stops at the first null from nextStartedActivity. If no ACTION_VIEW
        // intent was started, first() throws NoSuchElementException and the test fails. If one was
        // started, its data must be the URL passed to openUrl, unchanged.
        assertEquals("https://www.norvino.example/help", started.dataString)
    }

    @Test
    fun withNoActivityInFrontNothingIsStarted() {
        UrlOpener(activityProvider).openUrl("https://www.norvino.example/help")
        ForceUpdateNavigator(activityProvider).navigateToForceUpdate()

        // With no current activity to ask, the check falls back to what was started on the
        // application.
        assertNull(shadowOf(application).nextStartedActivity)
    }
}
