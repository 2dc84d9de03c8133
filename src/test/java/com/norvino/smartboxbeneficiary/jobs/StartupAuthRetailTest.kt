/*
 * Covers store-assistant mode. The store login opens from a long press on the logo; the app starts
 * in retail mode from a store id kept in SecuredPreferenceStore; it leaves that mode when the
 * stored id is refused or on logout; and a typed voucher is looked up in it. Each test seeds the
 * preferences before launch, then checks the landing screen, the stored retailId and
 * isInRetailMode on the main store's state. Frames are paused only on the login path, where
 * steps.await lets time pass between looks.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.Manifest
import android.content.DialogInterface
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import com.norvino.smartboxbeneficiary.views.retailhomepage.activities.RetailHomepageActivity
import com.norvino.smartboxbeneficiary.views.retaillogin.activities.RetailLoginActivity
import com.norvino.smartboxbeneficiary.views.voucherautoinput.activities.VoucherAutoInputActivity
import com.norvino.smartboxbeneficiary.views.vouchermanualinput.activities.VoucherManualInputActivity
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J10 store-assistant login, J11 retail box lookup, the retail routes of J01 and J09. */
@RunWith(RobolectricTestRunner::class)
class StartupAuthRetailTest {

    @get:Rule
    val driver = AppDriver()
    private val steps = StartupAuthSteps(driver)
    /**
     * Read afresh on each access, so it reflects what the app has stored since; null when no id is
     * kept.
     */
    private val retailId get() = SecuredPreferenceStore.getSharedInstance().getString("retailId", null)

    @Before
    fun setUp() {
        // Camera permission is granted before each test, so the scan screen reached from the
        // retail homepage does not ask for it.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
    }

    @Test
    fun `a long press on the logo opens the store login, which refuses an unknown store and opens a known one`() {
        steps.toRegisterBoxLogin()
        steps.pauseFrames()
        // The store login opens from a long press on the logo, not from a button.
        driver.view<View>(R.id.register_login_logo).performLongClick()
        assertTrue(steps.await(5) { it is RetailLoginActivity })

        // An id the backend does not know.
        driver.type(R.id.retail_login_input_id, "99999").click(R.id.retail_login_button)
        // The predicate is always false, so this only lets two seconds pass for the reply and its
        // dialog.
        steps.await(2) { false }
        assertEquals(listOf("Sign-in failed", "This store id is not valid.", "OK"), driver.dialogTexts())
        // Dismissing the dialog leaves the login screen open for a second try.
        steps.clickDialog(DialogInterface.BUTTON_POSITIVE)

        driver.type(R.id.retail_login_input_id, "10001").click(R.id.retail_login_button)
        assertTrue(steps.await(5) { it is RetailHomepageActivity })
        // A known id is kept in the secured store and turns retail mode on.
        assertEquals("10001", retailId)
        assertTrue(mainStore.state.isInRetailMode())
    }

    @Test
    fun `a stored store starts the app in retail mode, where a typed voucher shows its activities`() {
        // commit writes synchronously, so the id is there when the app starts.
        SecuredPreferenceStore.getSharedInstance().edit().putString("retailId", "10001").commit()
        // No logIn: the stored store id alone decides where the start goes.
        driver.launch()
        assertTrue(driver.runUntil(20) { it is RetailHomepageActivity })

        driver.click(R.id.retail_homepage_button)
        assertTrue(driver.runUntil(5) { it is VoucherAutoInputActivity })
        driver.click(R.id.voucher_auto_input_manual_button)
        assertTrue(driver.runUntil(5) { it is VoucherManualInputActivity })
        driver.type(R.id.voucher_manual_input, "100000001123").click(R.id.manual_input_button)

        // The details list the voucher's activities; the wait allows up to 15 seconds, with frames
        // run between looks.
        assertTrue(driver.texts().toString(), steps.await(15) {
            it is BoxDetailsActivity && driver.texts().containsAll(listOf("Lakeside Inn", "Vineyard Lodge"))
        })
    }

    @Test
    fun `a stored store that is no longer known is signed out at the start`() {
        // Marked as onboarded, so a start that leaves retail mode goes to the welcome screen
        // rather than to the onboarding.
        NorvinoPreferenceManager.defaultSharedPreferences.edit().putBoolean("has_seen_onboarding", true).commit()
        // The same id that the login test sees refused.
        SecuredPreferenceStore.getSharedInstance().edit().putString("retailId", "99999").commit()
        driver.launch()

        assertTrue(driver.runUntil(20) { it is WelcomeActivity })
        // The refused id is removed from the store, not just ignored.
        assertEquals(null, retailId)
        assertFalse(mainStore.state.isInRetailMode())
    }

    @Test
    fun `signing out of the retail homepage forgets the store`() {
        NorvinoPreferenceManager.defaultSharedPreferences.edit().putBoolean("has_seen_onboarding", true).commit()
        SecuredPreferenceStore.getSharedInstance().edit().putString("retailId", "10001").commit()
        driver.launch()
        assertTrue(driver.runUntil(20) { it is RetailHomepageActivity && "Log out" in driver.texts() })

        driver.clickText("Log out")
        // A confirmation comes first; its texts in order are the title, the message, then the
        // negative and positive buttons.
        assertEquals(listOf("Log out", "Do you want to log out?", "Cancel", "OK"), driver.dialogTexts())
        steps.clickDialog(DialogInterface.BUTTON_POSITIVE)

        assertTrue(driver.runUntil(5) { it is WelcomeActivity })
        // Logging out removes the stored id as well as leaving retail mode.
        assertEquals(null, retailId)
        assertFalse(mainStore.state.isInRetailMode())
    }
}
