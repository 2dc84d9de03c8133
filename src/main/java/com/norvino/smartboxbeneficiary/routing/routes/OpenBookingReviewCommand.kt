/*
 * Opens BookingReviewActivity with the full activity id and the current booking state packed into
 * a bundle. It has the same shape as the personal-details command, but its keys use a
 * "BookingReviewActivity." prefix, so the two targets never read each other's entries.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.views.bookingreview.activities.BookingReviewActivity

class OpenBookingReviewCommand(
    activity: Activity,
    activityId: FullActivityId,
    currentActivityBooking: CurrentActivityBooking,
) : OpenActivityCommand<BookingReviewActivity>(
    activityClass = BookingReviewActivity::class.java,
    activity = activity,
    intentParams = asBundle(activityId, currentActivityBooking)
) {

    companion object {
        const val TAG = "OpenBookingReviewCommand"

        /**
         * Each value must be a type bundleOf can store, such as Parcelable or Serializable, or
         * bundleOf throws IllegalArgumentException. Renaming a key here breaks the reader unless
         * it is renamed there too.
         */
        fun asBundle(
            activityId: FullActivityId,
            currentActivityBooking: CurrentActivityBooking
        ): Bundle {
            return bundleOf(
                "BookingReviewActivity.fullActivityId" to activityId,
                "BookingReviewActivity.currentActivityBooking" to currentActivityBooking
            )
        }
    }
}
