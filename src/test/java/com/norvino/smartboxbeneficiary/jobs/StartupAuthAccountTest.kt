/*
 * Takes a signed-out user through typing a box voucher by hand, then either creating an account or
 * signing in; both end on the success screen with the box registered. toBoxPreview chains the
 * shared StartupAuthSteps route with the voucher screens. Each test then pauses frames before the
 * login screens and waits with steps.await, so time passes between looks. Results are read from
 * the stored credentials and from the current box's status in the main store.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.Manifest
import android.content.DialogInterface
import androidx.test.core.app.ApplicationProvider
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.views.boxdetailsbefore.activities.BoxDetailsBeforeActivity
import com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity
import com.norvino.smartboxbeneficiary.views.registerbeneficiary.activities.RegisterBeneficiaryActivity
import com.norvino.smartboxbeneficiary.views.success.activities.SuccessScreenActivity
import com.norvino.smartboxbeneficiary.views.voucherautoinput.activities.VoucherAutoInputActivity
import com.norvino.smartboxbeneficiary.views.voucherinputonboarding.activities.VoucherInputOnboardingActivity
import com.norvino.smartboxbeneficiary.views.vouchermanualinput.activities.VoucherManualInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J07 create an account, J06 sign in: a signed-out user who has just entered a box. */
@RunWith(RobolectricTestRunner::class)
class StartupAuthAccountTest {

    @get:Rule
    val driver = AppDriver()
    /**
     * Built on the same driver, so the steps act on the same app.
     */
    private val steps = StartupAuthSteps(driver)

    @Before
    fun setUp() {
        // Camera permission is granted before each test, so no camera request comes up on the way
        // through the scan screen to manual entry.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
    }

    /** A signed-out user types the voucher of a box and its code, as in J12-J14. */
    private fun toBoxPreview(voucher: String) {
        steps.toRegisterBoxLogin()
        driver.click(R.id.register_login_register_button)
        assertTrue(driver.runUntil(5) { it is VoucherInputOnboardingActivity })
        driver.click(R.id.scan_info_pre_next_button)
        assertTrue(driver.runUntil(5) { it is VoucherAutoInputActivity })
        driver.click(R.id.voucher_auto_input_manual_button)
        assertTrue(driver.runUntil(5) { it is VoucherManualInputActivity })
        // type returns the driver, so the submit click chains on.
        driver.type(R.id.voucher_manual_input, voucher).click(R.id.manual_input_button)
        // Looking up the voucher may take up to 15 seconds.
        assertTrue(driver.runUntil(15) { it is BoxDetailsBeforeActivity })
    }

    @Test
    fun `a new account takes the box just entered, an e-mail already used is refused`() {
        toBoxPreview("100000001123")
        // Paused before the register and login screens, for the reason given on
        // StartupAuthSteps.pauseFrames.
        steps.pauseFrames()
        driver.click(R.id.box_details_before_register_button)
        assertTrue(steps.await(5) { it is RegisterBeneficiaryActivity })
        driver.type(R.id.input_email, "demo@example.com")
            .type(R.id.input_confirm_email, "demo@example.com")
            .type(R.id.input_password_account, "Secret99")
            .click(R.id.create_account_button)
        // The predicate is always false, so this only lets three seconds pass for the backend's
        // reply and its dialog.
        steps.await(3) { false }
        // The dialog's texts come in order: title, message, button.
        assertEquals(listOf("Account not created", "An account already exists for demo@example.com.", "OK"), driver.dialogTexts())
        // The dialog is dismissed before the form is used again.
        steps.clickDialog(DialogInterface.BUTTON_POSITIVE)

        // The confirmation is compared without regard to case
        driver.type(R.id.input_email, "new@example.com").type(R.id.input_confirm_email, "New@example.com")
        // The password field keeps the value typed earlier.
        driver.click(R.id.create_account_button)

        assertTrue(driver.texts().toString(), steps.await(15) { it is SuccessScreenActivity })
        assertTrue(driver.texts().containsAll(listOf("Account created", "Your account has been created.")))
        // The stored e-mail is the one from the first field, not the confirmation with its
        // different case.
        assertEquals("new@example.com", AuthenticationInfo.retrieveUserCredentials().email)
        // The box just entered becomes the current box, registered to the new account.
        assertEquals(Box.Status.REGISTERED, mainStore.state.boxes.getCurrentBox()?.status)
    }

    @Test
    fun `signing in with a box just entered registers it to the account`() {
        // Uses a different voucher from the account-creation test.
        toBoxPreview("100000002456")
        steps.pauseFrames()
        driver.click(R.id.box_details_before_login_button)
        assertTrue(steps.await(5) { it is LoginActivity })
        driver.type(R.id.login_input_email, "demo@example.com").type(R.id.login_input_password_account, "Demo1234")
        driver.click(R.id.login_button)

        assertTrue(driver.texts().toString(), steps.await(15) { it is SuccessScreenActivity })
        assertTrue(driver.texts().containsAll(listOf("Box registered", "Your box has been registered.")))
        // Signing in registers the current box just as creating an account does.
        assertEquals(Box.Status.REGISTERED, mainStore.state.boxes.getCurrentBox()?.status)
    }
}
