package navigation

import android.content.Context
import android.content.Intent
import com.norvino.smartboxbeneficiary.views.settings.activities.SettingsActivity

/**
 * Opens the account's screen: the program's settings, which manage the logged-in account.
 */
class AccountNavigator(private val context: Context) {
    @Suppress("UNUSED_PARAMETER")
    fun open(accountId: String) {
        context.startActivity(Intent(context, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
