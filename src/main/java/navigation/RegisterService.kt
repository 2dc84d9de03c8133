package navigation

import android.content.Context
import android.content.Intent
import com.norvino.beneficiary.booking.register.VoucherRegisterActivity
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import registration.RegisterSession

/**
 * Starts the registration of a voucher in the register screens (VoucherRegisterActivity), with
 * the camera allowed: the number may be read by it.
 */
class RegisterService(private val context: Context, private val session: RegisterSession) {
    fun startRegistration() {
        session.start(VoucherRegisterModeLegacy.AUTOMATIC)
        context.startActivity(Intent(context, VoucherRegisterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
