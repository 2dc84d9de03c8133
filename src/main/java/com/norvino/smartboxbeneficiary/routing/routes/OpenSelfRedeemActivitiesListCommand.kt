/*
 * Opens SelfRedeemActivitiesListActivity with the given box id as its only extra.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.activities.SelfRedeemActivitiesListActivity

class OpenSelfRedeemActivitiesListCommand(activity: Activity, boxId: String) : OpenActivityCommand<SelfRedeemActivitiesListActivity>(
    SelfRedeemActivitiesListActivity::class.java,
    activity,
    asBundle(boxId)
) {
    companion object {
        /**
         * The key prefix SelfRedeemActivityList differs from the activity class name, and the
         * receiving screen has to read this exact literal.
         */
        fun asBundle(boxId: String) = bundleOf(
            "SelfRedeemActivityList.currentBoxId" to boxId
        )
    }
}
