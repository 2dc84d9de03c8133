/*
 * Opens UpcomingExperienceDetailActivity with the box id as its only extra, handing the class,
 * caller and Bundle to OpenActivityCommand.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.upcoming.activities.UpcomingExperienceDetailActivity

class OpenUpcomingExperienceDetailCommand(
    activity: Activity,
    boxId: String
) : OpenActivityCommand<UpcomingExperienceDetailActivity>(
    UpcomingExperienceDetailActivity::class.java,
    activity,
    asBundle(boxId)
) {

    companion object {

        const val TAG = "OpenUpcomingExperienceDetailCommand"

        /**
         * Stores boxId under the literal key "UpcomingExperienceDetailActivity.boxId", which is
         * not built from TAG. Changing TAG leaves the key as it is.
         */
        fun asBundle(boxId: String): Bundle {
            return bundleOf(
                "UpcomingExperienceDetailActivity.boxId" to boxId
            )
        }
    }
}
