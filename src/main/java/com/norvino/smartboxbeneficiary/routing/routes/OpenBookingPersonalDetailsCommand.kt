package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle
import com.norvino.smartboxbeneficiary.extensions.platform.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.activities.BookingPersonalDetailsActivity

class OpenBookingPersonalDetailsCommand(
    activity: Activity,
    activityId: FullActivityId,
    currentActivityBooking: CurrentActivityBooking,
) : OpenActivityCommand<BookingPersonalDetailsActivity>(
    clazz = BookingPersonalDetailsActivity::class.java,
    activity = activity,
    bundle = asBundle(activityId, currentActivityBooking)
) {

    companion object {
        const val TAG = "OpenBookingPersonalDetailsCommand"

        fun asBundle(
            activityId: FullActivityId,
            currentActivityBooking: CurrentActivityBooking
        ): Bundle {
            // Both values go under "BookingPersonalDetailsActivity."-prefixed keys that
            // BookingPersonalDetailsActivity must read verbatim. A typo on either side means the
            // extra is not found.
            return bundleOf(
                "BookingPersonalDetailsActivity.fullActivityId" to activityId,
                "BookingPersonalDetailsActivity.currentActivityBooking" to currentActivityBooking
            )
        }
    }
}
