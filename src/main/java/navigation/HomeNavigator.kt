package navigation

import android.content.Context
import android.content.Intent
import com.norvino.beneficiary.common_ui.base.BaseHomeTabActivity
import hometabs.HomeTab

/**
 * Brings the home to the front on [tab]. The home has no sections within its tabs.
 */
class HomeNavigator(private val context: Context) {
    @Suppress("UNUSED_PARAMETER")
    fun open(tab: HomeTab, section: String?) {
        context.startActivity(
            Intent(context, BaseHomeTabActivity::class.java)
                .putExtra(BaseHomeTabActivity.TAB, tab)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
