package navigation

import android.content.Context
import android.content.Intent
import com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity

/**
 * Opens the program's log-in screen, which the vouchers list offers a signed-out user.
 */
class AddressService(private val context: Context) {
    fun navigate() {
        context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
