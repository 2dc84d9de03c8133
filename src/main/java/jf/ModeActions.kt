package jf

import android.app.Activity
import android.widget.Toast
import com.norvino.smartboxbeneficiary.R
import fj.ModeCheckResult

/** Leaves a screen that the current mode does not offer. */
object ModeSwitcher {
    fun switchMode(activity: Activity) {
        activity.finish()
    }
}

/** Tells the user that the shop is not offered in this mode. */
object ModeNotifier {
    fun showReminder(activity: Activity) {
        Toast.makeText(activity, R.string.shop_mode_reminder, Toast.LENGTH_LONG).show()
    }
}

/** Acts on a mode check that did not settle: the screen closes, as in a mode it does not belong to. */
object ModeSuggestionHandler {
    fun handle(activity: Activity, result: ModeCheckResult) {
        if (result != ModeCheckResult.UPDATED) ModeSwitcher.switchMode(activity)
    }
}
