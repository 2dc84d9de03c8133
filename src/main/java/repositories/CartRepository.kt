package repositories

import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingParameters
import payloads.PostPayload

/**
 * Tracks what starts a purchase, as the program tracks its buy banner.
 */
class CartRepository {
    fun track(trigger: PostPayload.Trigger) {
        TrackingManager.addParameter(TrackingParameters.EVENT_TRIGGER, trigger.name.lowercase())
        TrackingManager.logAction(TrackingActions.BUY_BANNER_SELECTED)
    }
}
