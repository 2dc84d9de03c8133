/*
 * Opens BookingPersonalDetailsActivity carrying the full activity id and the current booking state
 * in a bundle. The bundle is built in the companion so that it exists before the superclass
 * constructor runs.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.activities.BookingPersonalDetailsActivity

class OpenBookingPersonalDetailsCommand(
    activity: Activity,
    activityId: FullActivityId,
    currentActivityBooking: CurrentActivityBooking,
) : OpenActivityCommand<BookingPersonalDetailsActivity>(
    activityClass = BookingPersonalDetailsActivity::class.java,
    activity = activity,
    intentParams = asBundle(activityId, currentActivityBooking)
) {

    companion object {
        const val TAG = "OpenBookingPersonalDetailsCommand"

        /**
         * bundleOf stores each value by its runtime type, so FullActivityId and
         * CurrentActivityBooking must be types a Bundle accepts, such as Parcelable or
         * Serializable. Otherwise it throws IllegalArgumentException. The keys carry the target
         * activity's name as a prefix.
         */
        fun asBundle(
            activityId: FullActivityId,
            currentActivityBooking: CurrentActivityBooking
        ): Bundle {
            return bundleOf(
                "BookingPersonalDetailsActivity.fullActivityId" to activityId,
                "BookingPersonalDetailsActivity.currentActivityBooking" to currentActivityBooking
            )
        }
    }
}
