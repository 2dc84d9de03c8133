/*
 * Builds the command that opens BookingSummaryActivity. It packs the chosen activity id and the
 * current booking state into a Bundle and hands that Bundle to the OpenActivityCommand base,
 * together with the target class and the launching Activity.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.views.bookingsummary.activities.BookingSummaryActivity

class OpenBookingSummaryCommand(
    activity: Activity,
    activityId: FullActivityId,
    currentActivityBooking: CurrentActivityBooking
) :
        OpenActivityCommand<BookingSummaryActivity>(
                activityClass = BookingSummaryActivity::class.java,
                activity = activity,
                intentParams = asBundle(activityId, currentActivityBooking)
        ) {
    companion object {
        const val TAG = "OpenBookingSummaryCommand"

        /**
         * Runs inside the superclass-call arguments, before any instance exists, which is why it
         * lives in the companion object. bundleOf picks how to store each value by its runtime
         * type and throws IllegalArgumentException if FullActivityId or CurrentActivityBooking is
         * not a type a Bundle can hold, such as Parcelable or Serializable.
         */
        fun asBundle(
            activityId: FullActivityId,
            currentActivityBooking: CurrentActivityBooking
        ): Bundle =
                bundleOf(
                        "BookingSummaryActivity.fullActivityId" to activityId,
                        "BookingSummaryActivity.currentActivityBooking" to currentActivityBooking
                )
    }
}
