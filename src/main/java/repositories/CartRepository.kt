package repositories

import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingParameters
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import payloads.PostPayload

/**
 * Tracks what starts a purchase, as the program tracks its buy banner, and hands it on to the
 * screens that listen for it.
 */
class CartRepository {
    private val mutableTriggers = MutableSharedFlow<PostPayload.Trigger>(extraBufferCapacity = 1)
    val triggers: SharedFlow<PostPayload.Trigger> = mutableTriggers

    fun track(trigger: PostPayload.Trigger) {
        TrackingManager.addParameter(TrackingParameters.EVENT_TRIGGER, trigger.name.lowercase())
        TrackingManager.logAction(TrackingActions.BUY_BANNER_SELECTED)
        mutableTriggers.tryEmit(trigger)
    }
}
