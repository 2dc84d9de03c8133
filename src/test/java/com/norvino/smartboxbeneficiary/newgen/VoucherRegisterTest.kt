/*
 * Robolectric tests that drive the voucher register flow through the AppDriver rule. openRegister
 * builds the home-tab activity, switches to the register tab and follows its button into
 * VoucherRegisterActivity. A test then types a voucher number and checks what the screens show.
 * typeConfirmationCode fills the per-digit confirmation fields. The driver's screens list, its
 * current activity and runUntil polling carry state from step to step. Tests that need an account
 * call logIn before openRegister.
 */
package com.norvino.smartboxbeneficiary.newgen

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.textfield.TextInputLayout
import com.norvino.beneficiary.booking.register.VoucherRegisterActivity
import com.norvino.beneficiary.common_ui.base.BaseHomeTabActivity
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.R
import hometabs.HomeTab
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The register screens of the new version, reached from the register tab of the home as a device
 * without camera reaches them: the typed voucher number.
 */
@RunWith(RobolectricTestRunner::class)
class VoucherRegisterTest {

    @get:Rule
    val driver = AppDriver { println(it) }

    private val application = ApplicationProvider.getApplicationContext<NorvinoApplication>()

    private fun openRegister() {
        // Robolectric builds and sets up the activity, and adding it to the driver's screens makes
        // it driver.current, so the cast and clicks below act on it.
        driver.screens += Robolectric.buildActivity(BaseHomeTabActivity::class.java, Intent(application, BaseHomeTabActivity::class.java))
            .setup().get()
        (driver.current as BaseHomeTabActivity).selectTab(HomeTab.REGISTER)
        // Lets the tab switch settle, so the register tab's button exists before it is clicked.
        driver.idle(1)
        driver.click(R.id.button)
        // The test fails here unless the button leads to VoucherRegisterActivity within the bound
        // of 5.
        assertTrue(driver.runUntil(5) { it is VoucherRegisterActivity })
    }

    /**
     * The nth character goes into the nth child of container_inputs, which must be a
     * TextInputLayout. A code longer than the row of fields gets a null child, and the cast fails.
     * For example, "000" fills the first three fields.
     */
    private fun typeConfirmationCode(code: String) {
        val inputs = driver.view<ViewGroup>(R.id.container_inputs)
        code.forEachIndexed { index, digit -> (inputs.getChildAt(index) as TextInputLayout).editText!!.setText(digit.toString()) }
        driver.idle(1)
    }

    @Test
    fun typingAVoucherNumberThenItsCodeRegistersItToTheAccount() {
        driver.logIn()
        openRegister()
        // The nine-digit number alone leads to the confirmation step, which shows it grouped by
        // threes (100 000 003). The assertion message prints every text on screen if it fails.
        driver.type(R.id.code_input, "100000003").click(R.id.submit_button)
        assertTrue(driver.texts().toString(), driver.runUntil(10) { "100 000 003" in driver.texts() })

        // The test expects "000" to be refused with an error dialog titled by the confirmation
        // error string. Its positive button dismisses the dialog, so the fields can be typed
        // again.
        typeConfirmationCode("000")
        assertTrue(driver.runUntil(10) { application.getString(R.string.error_title_voucher_confirmation_code) in driver.dialogTexts() })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle(1)

        // With "789" the register activity finishes, and the test waits for isFinishing.
        typeConfirmationCode("789")
        assertTrue(driver.runUntil(10) { it.isFinishing })
        // The program's homepage lists its box now: by name, the last, below the fold
        driver.launch()
        // runUntil evaluates the block again on each poll, so every poll scrolls to position
        // itemCount - 1 before reading the texts.
        assertTrue(driver.runUntil(30) {
            it is HomepageActivity && driver.view<RecyclerView>(R.id.homepage_boxlist).run {
                scrollToPosition(adapter!!.itemCount - 1)
                "Wellness Moments" in driver.texts()
            }
        })
    }

    @Test
    fun aNumberTypedWithItsCodeRegistersAtOnceAndTheVouchersListShowsIt() {
        driver.logIn()
        openRegister()
        // Twelve digits, the number 100000003 followed by the code 789, skip the confirmation
        // step. The flow lands back on the home tabs with the voucher listed.
        driver.type(R.id.code_input, "100000003789").click(R.id.submit_button)
        assertTrue(driver.runUntil(15) { it is BaseHomeTabActivity && "Voucher 100 000 003" in driver.texts() })
    }

    @Test
    fun theHelpShowsTheTextsOfItsMode() {
        // No logIn here, because the help texts are checked without an account.
        openRegister()
        driver.click(R.id.mode_button)
        assertTrue(driver.texts().toString(), "Type the number inside your ExampleBrand box." in driver.texts())

        (driver.current as VoucherRegisterActivity).navController.navigate(R.id.register_help, bundleOf("type" to VoucherRegisterModeLegacy.AUTOMATIC))
        // The navigation to register_help with type AUTOMATIC settles before the scan text is
        // looked for.
        driver.idle(1)
        assertTrue(driver.texts().toString(), "Scan the code inside your box." in driver.texts())
    }
}
