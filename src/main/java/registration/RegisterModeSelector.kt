package registration

import androidx.core.os.bundleOf
import com.norvino.beneficiary.booking.register.VoucherRegisterActivity
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import com.norvino.smartboxbeneficiary.R
import lifecycle.ActivityProvider

/**
 * Shows the register screens' help for a register mode: where the number to scan or to type
 * stands on a box, an e-box and a gift card.
 */
class RegisterModeSelector(private val activityProvider: ActivityProvider) {
    fun select(mode: VoucherRegisterModeLegacy) {
        (activityProvider.currentActivity as? VoucherRegisterActivity)
            ?.navController?.navigate(R.id.register_help, bundleOf("type" to mode))
    }
}
