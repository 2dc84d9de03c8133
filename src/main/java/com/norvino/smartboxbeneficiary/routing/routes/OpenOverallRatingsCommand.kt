/*
 * Builds a command that brings OverallRatingsActivity to the front, sliding it up while the
 * current screen uses the do_nothing animation, with the activity id and an optional list position
 * as extras.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenBringToFrontActivityCommand
import com.norvino.smartboxbeneficiary.views.overallratings.activities.OverallRatingsActivity

class OpenOverallRatingsCommand(
    activity: Activity,
    activityId: FullActivityId,
    position: Int?
) : OpenBringToFrontActivityCommand<OverallRatingsActivity>(
    OverallRatingsActivity::class.java,
    activity,
    asBundle(activityId, position),
    R.anim.slide_up,
    R.anim.do_nothing
) {
    companion object {
        const val TAG = "OpenOverallRatingsCommand"

        /**
         * putParcelable only compiles if FullActivityId is Parcelable; a position of 3 is stored
         * as 3, while null leaves the position key out entirely.
         */
        fun asBundle(activityId: FullActivityId, position: Int?) = Bundle().apply {
            putParcelable("OverallRatingsActivity.fullActivityId", activityId)
            position?.let { putInt("OverallRatingsActivity.position", it) }
        }
    }
}
