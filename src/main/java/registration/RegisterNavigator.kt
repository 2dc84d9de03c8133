package registration

import com.norvino.beneficiary.booking.register.VoucherRegisterActivity
import com.norvino.smartboxbeneficiary.R
import lifecycle.ActivityProvider

/**
 * Moves the register screens (VoucherRegisterActivity in the foreground) on: to the confirmation
 * code of the voucher, and out of the registration once the voucher is registered.
 */
class RegisterNavigator(private val activityProvider: ActivityProvider) {

    private val host: VoucherRegisterActivity?
        get() = activityProvider.currentActivity as? VoucherRegisterActivity

    fun show() {
        host?.navController?.navigate(R.id.confirmation)
    }

    /** Back to the screen that started the registration, such as the vouchers list. */
    fun navigateNext() {
        host?.finish()
    }
}
