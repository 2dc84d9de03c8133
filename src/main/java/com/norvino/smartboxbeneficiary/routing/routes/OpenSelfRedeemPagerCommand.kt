/*
 * Opens SelfRedeemPagerActivity with the full activity id as its only extra.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.selfredeempager.activities.SelfRedeemPagerActivity

class OpenSelfRedeemPagerCommand(activity: Activity, fullActivityId: FullActivityId) : OpenActivityCommand<SelfRedeemPagerActivity>(
    SelfRedeemPagerActivity::class.java,
    activity,
    asBundle(fullActivityId)
) {
    companion object {
        const val TAG = "OpenSelfRedeemPagerCommand"

        /**
         * bundleOf chooses how to store FullActivityId from its runtime type and throws
         * IllegalArgumentException for a type a Bundle cannot hold.
         */
        fun asBundle(fullActivityId: FullActivityId) = bundleOf(
            "SelfRedeemPagerActivity.fullActivityId" to fullActivityId)
    }
}
