/*
 * Runs the voucher registration journeys under Robolectric. Each starts at the tutorial and goes
 * through the barcode scanner or the typed entry, the confirmation code and the box preview,
 * ending on the success screen, the homepage or an error dialog. The private helpers nest:
 * openTutorial, then openScanner, then openTypedEntry, then typeVoucher. Each clicks into the next
 * screen only after asserting that the previous one is current, so a test can start at whichever
 * step it checks. All of them act through the AppDriver rule, whose list of screens and current
 * activity they read and which back() edits by hand.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.BeneficiaryApi
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryCreateAccount
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.routes.OpenRegisterBoxCommand
import com.norvino.smartboxbeneficiary.views.boxdetailsbefore.activities.BoxDetailsBeforeActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.registerbeneficiary.activities.RegisterBeneficiaryActivity
import com.norvino.smartboxbeneficiary.views.registerboxlogin.activities.RegisterBoxLoginActivity
import com.norvino.smartboxbeneficiary.views.success.activities.SuccessScreenActivity
import com.norvino.smartboxbeneficiary.views.voucherautoinput.activities.VoucherAutoInputActivity
import com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.activities.VoucherConfirmationCodeInputActivity
import com.norvino.smartboxbeneficiary.views.voucherinputhelp.activities.VoucherInputHelpActivity
import com.norvino.smartboxbeneficiary.views.voucherinputonboarding.activities.VoucherInputOnboardingActivity
import com.norvino.smartboxbeneficiary.views.vouchermanualinput.activities.VoucherManualInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VoucherRegistrationTest {

    /**
     * The driver is a JUnit rule, so it applies around each test; the lambda prints each value the
     * driver hands it to standard output.
     */
    @get:Rule
    val driver = AppDriver { println(it) }
    /**
     * The Robolectric application context, whose shadow controls the granted permissions and
     * records activities started from it.
     */
    private val application = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // With the camera granted, the scanner needs no answer to a permission request; J12 denies
        // it instead to reach the typed entry.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // A signed-out user's requests carry no token (a previous test's may remain in this JVM)
        AuthenticationActions.updateApiClientWithAuthenticationToken(null)
    }

    /**
     * Reaches the tutorial: signed in (after driver.logIn) from the drawer of the homepage, signed out
     * from "Register my box".
     */
    private fun openTutorial(signedIn: Boolean) {
        if (signedIn) {
            driver.launch()
            // runUntil checks the predicate against the current activity and returns whether it
            // held within the budget of 30.
            assertTrue(driver.runUntil(30) { it is HomepageActivity })
            // The drawer menu's item is triggered directly, without opening the drawer, so its
            // handler runs as if the entry were tapped.
            driver.view<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.nav_register_box, 0)
        } else {
            // The screen the splash and the language choice lead a signed-out user to (the splash
            // marks the app as started by the user, not restored by the system)
            NorvinoApplication.appRestoredBySystemAfterBeingDestroyed = false
            // setup() creates, starts and resumes the activity with the intent that
            // OpenRegisterBoxCommand builds; adding it to driver.screens makes it driver.current,
            // so the click below reaches its button.
            driver.screens += Robolectric.buildActivity(RegisterBoxLoginActivity::class.java, OpenRegisterBoxCommand(application).createIntent())
                .setup().get()
            driver.click(R.id.register_login_register_button)
        }
        // Both branches must end on the tutorial, which every later helper takes as its starting
        // point.
        assertTrue(driver.runUntil(5) { it is VoucherInputOnboardingActivity })
    }

    private fun openScanner(signedIn: Boolean) {
        openTutorial(signedIn)
        driver.click(R.id.scan_info_pre_next_button)
        assertTrue(driver.runUntil(5) { it is VoucherAutoInputActivity })
    }

    private fun openTypedEntry(signedIn: Boolean) {
        openScanner(signedIn)
        // The scanner's manual button is the only way these helpers reach the typed entry, so
        // every typed test also passes through the scanner.
        driver.click(R.id.voucher_auto_input_manual_button)
        assertTrue(driver.runUntil(5) { it is VoucherManualInputActivity })
    }

    /** From the tutorial through the scanner to the typed entry, where [code] is typed and confirmed. */
    private fun typeVoucher(signedIn: Boolean, code: String) {
        openTypedEntry(signedIn)
        // type returns the driver, so the click chains. A 9-digit code leads to the confirmation
        // code screen, while 12 digits carry number and code together: 100000002456 is 100000002
        // followed by 456, as J15 types them apart.
        driver.type(R.id.voucher_manual_input, code).click(R.id.manual_input_button)
    }

    /** Leaves the current screen with the back key and resumes the one below, as Android does. */
    private fun back() {
        // onBackPressed is called on the activity itself and must finish it, which the assertion
        // checks after one idle.
        driver.current.onBackPressed()
        driver.idle(1)
        assertTrue(driver.current.isFinishing)
        // The finished screen is dropped from driver.screens by hand so that driver.current
        // becomes the one below it.
        driver.screens.removeAt(driver.screens.lastIndex)
        // Resuming that screen explicitly runs its onResume as when it returns to the front; the
        // idle after lets what onResume posted run.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(driver.current)
        driver.idle(1)
    }

    /** Types one digit in each of the three fields of the confirmation code. */
    private fun typeConfirmationCode(code: String) {
        // The layout holds one TextInputLayout per digit, in order; a code longer than its
        // children makes getChildAt return null and the cast throw.
        val fields = driver.view<ViewGroup>(R.id.voucher_confirmation_code_input)
        code.forEachIndexed { index, digit ->
            (fields.getChildAt(index) as TextInputLayout).editText!!.setText(digit.toString())
            // Idling after each digit lets the screen react before the next one; the tests click
            // nothing after the third, so entering it is what submits the code.
            driver.idle(1)
        }
    }

    // ---- J12 ------------------------------------------------------------------------------------

    @Test
    fun `J12 Register my box shows a signed-out user the tutorial, the scanner asks for the camera and, refused, the code is typed`() {
        // Denied here, unlike in setUp, so the scanner has to ask for the camera.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA)
        openTutorial(signedIn = false)
        assertTrue(driver.texts().toString(), "Register your box" in driver.texts())

        driver.click(R.id.scan_info_pre_next_button)
        assertTrue(driver.runUntil(5) { it is VoucherAutoInputActivity })
        // The shadow records the last permission request with its request code and permissions,
        // which must be the camera alone.
        val request = shadowOf(driver.current).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // The system's permission screen answers: refused
        shadowOf(application).nextStartedActivity
        // The refusal is delivered by calling onRequestPermissionsResult with the request's own
        // code and permissions; reading nextStartedActivity above only takes one started activity
        // off the application's record.
        driver.current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(driver.runUntil(5) { it is VoucherManualInputActivity })
    }

    // ---- J13 ------------------------------------------------------------------------------------

    @Test
    fun `J13 a scanned barcode carrying voucher and code registers the box of a signed-in user`() {
        driver.logIn()
        openScanner(signedIn = true)

        // The camera is a device: the detector's processor hands the model what it read
        (driver.current as VoucherAutoInputActivity).model.processBarcode(Barcode().apply { rawValue = "100000001123" })

        // No button is pressed: the processed barcode alone must carry the scanner through
        // registration to the success screen.
        assertTrue(driver.runUntil(15) { it is SuccessScreenActivity })
        // The message lists the screen's texts when either is missing.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Box registered", "Your box has been registered.")))
    }

    // ---- J14, J15, J17: signed out ----------------------------------------------------------------

    @Test
    fun `J14 a typed voucher with its code shows a signed-out user the box`() {
        // The 12 digits hold voucher 100000002 and its code 456 together, so no confirmation code
        // screen comes before the preview.
        typeVoucher(signedIn = false, code = "100000002456")

        assertTrue(driver.runUntil(10) { it is BoxDetailsBeforeActivity })
    }

    @Test
    fun `J14 the continue button waits for 9 or 12 digits`() {
        // The test stops at the typed entry without confirming, so only the button's state is
        // checked.
        openTypedEntry(signedIn = false)
        driver.type(R.id.voucher_manual_input, "1000000024")

        // Ten digits are neither 9 nor 12, so the button stays disabled.
        assertFalse(driver.view<View>(R.id.manual_input_button).isEnabled)
        driver.type(R.id.voucher_manual_input, "100000002")
        // Nine digits, a number without its code, enable it.
        assertTrue(driver.view<View>(R.id.manual_input_button).isEnabled)
    }

    @Test
    fun `J14 an unknown voucher number shows the voucher error`() {
        // Nine digits pass the length check, so the unknown number is sent and the answer is shown
        // as a dialog.
        typeVoucher(signedIn = false, code = "999999999")

        assertTrue(driver.runUntil(10) { "This voucher number or its confirmation code is not valid." in driver.dialogTexts() })
        // After the error, the typed entry stays in front.
        assertTrue(driver.current is VoucherManualInputActivity)
    }

    @Test
    fun `J14 an expired voucher typed with its code ends loading and says that it has expired`() {
        typeVoucher(signedIn = false, code = "100000005654")

        assertTrue(driver.runUntil(10) { "This voucher has expired." in driver.dialogTexts() })
        // The loading text must be gone once the error shows.
        assertFalse(driver.texts().toString(), "Loading…" in driver.texts())
    }

    @Test
    fun `J15 a voucher number alone asks for its confirmation code, which shows the box`() {
        typeVoucher(signedIn = false, code = "100000002")
        assertTrue(driver.runUntil(10) { it is VoucherConfirmationCodeInputActivity })
        // The typed number is shown grouped by threes.
        assertTrue(driver.texts().toString(), "100 000 002" in driver.texts())

        // These are the three digits that 100000002456 carries in J14.
        typeConfirmationCode("456")

        assertTrue(driver.runUntil(15) { it is BoxDetailsBeforeActivity })
    }

    @Test
    fun `J15 a wrong confirmation code shows the code error and empties the fields`() {
        typeVoucher(signedIn = false, code = "100000002")
        assertTrue(driver.runUntil(10) { it is VoucherConfirmationCodeInputActivity })

        typeConfirmationCode("111")

        // Both the dialog's title and its message must show.
        assertTrue(driver.runUntil(10) {
            driver.dialogTexts().containsAll(listOf("Confirmation code not valid", "This voucher number or its confirmation code is not valid."))
        })
        val fields = driver.view<ViewGroup>(R.id.voucher_confirmation_code_input)
        // All three digit fields are emptied for a new try.
        assertTrue((0 until 3).all { (fields.getChildAt(it) as TextInputLayout).editText!!.text.isEmpty() })
        assertTrue(driver.current is VoucherConfirmationCodeInputActivity)
    }

    @Test
    fun `J17 the box preview leads a signed-out user to create an account`() {
        typeVoucher(signedIn = false, code = "100000002456")
        assertTrue(driver.runUntil(10) { it is BoxDetailsBeforeActivity })

        // The account screen moves its button on every layout: with frames paused, they run only as time passes
        ShadowChoreographer.setPaused(true)
        driver.click(R.id.box_details_before_register_button)
        assertTrue(driver.runUntil(5) { it is RegisterBeneficiaryActivity })
    }

    @Test
    fun `J17 back from the box preview drops the box and returns to the tutorial`() {
        typeVoucher(signedIn = false, code = "100000002456")
        assertTrue(driver.runUntil(10) { it is BoxDetailsBeforeActivity })

        // Back is sent to the activity directly, and the test waits for the app's own navigation
        // rather than editing driver.screens as back() does.
        driver.current.onBackPressed()
        // Two tutorials in driver.screens show that back opens a new tutorial above the screens
        // already there rather than returning to the first one.
        assertTrue(driver.runUntil(5) { it is VoucherInputOnboardingActivity && driver.screens.count { s -> s is VoucherInputOnboardingActivity } == 2 })
        // The previewed box is removed from the store's state.
        assertEquals(null, mainStore.state.boxes.tempBox)
    }

    // ---- J16 ------------------------------------------------------------------------------------

    @Test
    fun `J16 help from the scanner shows where to scan, and help from the typed entry where to read the numbers`() {
        openScanner(signedIn = false)
        driver.click(R.id.voucher_auto_input_help)
        assertTrue(driver.runUntil(5) { it is VoucherInputHelpActivity })
        assertTrue(driver.texts().toString(), "Scan the code of your gift card." in driver.texts())

        // back() leaves the help screen and resumes the scanner, so the next click reaches its
        // manual button.
        back()
        driver.click(R.id.voucher_auto_input_manual_button)
        assertTrue(driver.runUntil(5) { it is VoucherManualInputActivity })
        // The typed entry's info text opens the same help screen with other content.
        driver.click(R.id.scan_manual_info_text)
        assertTrue(driver.runUntil(5) { it is VoucherInputHelpActivity })
        assertTrue(driver.texts().toString(), "Type the number of your Norvino gift card." in driver.texts())
    }

    // ---- J18 ------------------------------------------------------------------------------------

    @Test
    fun `J18 a signed-in user's confirmed voucher is registered to the account and shows on the homepage`() {
        driver.logIn()
        // Nine digits, so the confirmation code screen follows.
        typeVoucher(signedIn = true, code = "100000003")
        assertTrue(driver.runUntil(10) { it is VoucherConfirmationCodeInputActivity })
        typeConfirmationCode("789")

        assertTrue(driver.runUntil(15) { it is SuccessScreenActivity })
        driver.click(R.id.success_screen_done_button)
        // The boxes are listed by name: the new one is the last, below the fold
        assertTrue(driver.runUntil(15) {
            it is HomepageActivity && driver.view<RecyclerView>(R.id.homepage_boxlist).run {
                // Scrolling to the last adapter position lays out the new row so that its name
                // appears in driver.texts(); this is repeated on each check until the list holds
                // it.
                scrollToPosition(adapter!!.itemCount - 1)
                "Wellness Moments" in driver.texts()
            }
        })
    }

    @Test
    fun `J18 a voucher that another account holds shows the already-registered error`() {
        // The answer comes on the main thread: let it run until the account exists
        var created = false
        // A second account is created through the API so the test can sign in as someone other
        // than the holder of 100000004321, which the last test shows is the default account.
        BeneficiaryApi(EndpointProvider.getEndpoint(application)).createBeneficiaryAccountAsync(
            BeneficiaryCreateAccount("other@example.com", "Other1234", "SBXFR", "fr", false)
        ).subscribe { _ -> created = true }
        // At most 50 rounds of idling and sleeping 100 ms, about 5 s, wait for the answer; once
        // created is true the remaining rounds do nothing, and without an answer the test goes on
        // to log in anyway.
        repeat(50) { if (!created) { driver.idle(0); Thread.sleep(100) } }
        driver.logIn("other@example.com", "Other1234")

        typeVoucher(signedIn = true, code = "100000004321")

        assertTrue(driver.runUntil(15) { "This voucher is already registered." in driver.dialogTexts() })
    }

    @Test
    fun `an owned voucher typed again leads home without registering`() {
        driver.logIn()
        // This is the same voucher as the previous test, now typed by the account that holds it.
        typeVoucher(signedIn = true, code = "100000004321")

        // A second HomepageActivity in driver.screens shows that a new homepage opens above the
        // first one instead of a registration.
        assertTrue(driver.runUntil(10) { it is HomepageActivity && driver.screens.count { s -> s is HomepageActivity } == 2 })
    }
}
