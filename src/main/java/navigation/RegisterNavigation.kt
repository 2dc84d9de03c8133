package navigation

import com.norvino.beneficiary.booking.register.VoucherRegisterActivity
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand

/**
 * Without a camera, or with its use refused, the voucher number is typed: the register screens,
 * which start on the typed number.
 */
fun Navigator.showCameraUnavailable() = navigate { activity ->
    OpenActivityCommand(VoucherRegisterActivity::class.java, activity)
}
