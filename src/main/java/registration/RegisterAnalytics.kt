package registration

import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager

/**
 * The analytics of the register screens: a voucher taken through to its registration.
 */
class RegisterAnalytics {
    fun track() {
        TrackingManager.logAction(TrackingActions.REGISTER_BOX_CLICKED)
    }
}
