package navigation

import android.content.Context
import android.content.Intent
import com.norvino.smartboxbeneficiary.views.registerbeneficiary.activities.RegisterBeneficiaryActivity

/**
 * Opens the program's sign-up screen, which the vouchers list offers a signed-out user.
 */
class SignupNavigator(private val context: Context) {
    fun navigate() {
        context.startActivity(Intent(context, RegisterBeneficiaryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
