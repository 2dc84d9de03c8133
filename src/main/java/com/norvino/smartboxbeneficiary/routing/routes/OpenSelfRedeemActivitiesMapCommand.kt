/*
 * Opens SelfRedeemBoxMapActivity with the given box id as its only extra.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.selfredeemboxmap.activities.SelfRedeemBoxMapActivity

class OpenSelfRedeemActivitiesMapCommand(activity: Activity, boxId: String) : OpenActivityCommand<SelfRedeemBoxMapActivity>(
    SelfRedeemBoxMapActivity::class.java,
    activity,
    asBundle(boxId)
) {
    companion object {
        /**
         * bundleOf stores the String under this literal key, and the receiving screen has to use
         * the same literal to read it back.
         */
        fun asBundle(boxId: String) = bundleOf(
            "SelfRedeemBoxMapActivity.currentBoxId" to boxId
        )
    }
}
