/*
 * Builds a command that opens StayBoxDetailsActivity with the given box id as its only extra.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.StayBoxDetailsActivity

class OpenOldStayBoxDetailsCommand(activity: Activity, boxId: String) : OpenActivityCommand<StayBoxDetailsActivity>(
    StayBoxDetailsActivity::class.java,
    activity,
    asBundle(boxId)
) {
    companion object {
        /**
         * The key names BaseBoxDetailsActivity rather than the opened class, and it is a plain
         * literal, so any change here has to match the reading side.
         */
        fun asBundle(boxId: String) = bundleOf(
            "BaseBoxDetailsActivity.currentBoxId" to boxId
        )
    }
}
