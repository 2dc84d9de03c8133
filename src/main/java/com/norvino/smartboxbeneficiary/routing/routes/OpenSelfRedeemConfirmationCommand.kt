/*
 * Opens SelfRedeemConfirmationActivity in one of two ways. Started from an Activity, it passes no
 * extras. Started from a Fragment, it passes both the full activity id and an experience id.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import androidx.fragment.app.Fragment

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.activities.SelfRedeemConfirmationActivity

class OpenSelfRedeemConfirmationCommand : OpenActivityCommand<SelfRedeemConfirmationActivity> {
    /**
     * This path starts the screen with no extras, so neither key in asBundle is set.
     */
    constructor(activity: Activity) : super(
        SelfRedeemConfirmationActivity::class.java,
        activity
    )

    constructor(fragment: Fragment, fullActivityId: FullActivityId, experienceId: String) : super(
        SelfRedeemConfirmationActivity::class.java,
        fragment,
        asBundle(fullActivityId, experienceId)
    )

    companion object {
        // bundleOf picks the put method from each value's runtime type, so how FullActivityId is
        // stored depends on which interfaces it implements.
        fun asBundle(fullActivityId: FullActivityId, experienceId: String) = bundleOf(
            "SelfRedeemConfirmationActivity.fullActivity" to fullActivityId,
            "SelfRedeemConfirmationActivity.experience" to experienceId
        )
    }
}
