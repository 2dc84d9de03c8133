/*
 * Builds the command that opens SelfRedeemSuccessActivity, packing a FullActivityId and an
 * experience id into the extras Bundle it hands to OpenActivityCommand together with the calling
 * activity.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.selfredeemsuccess.activities.SelfRedeemSuccessActivity

class OpenSelfRedeemSuccessCommand(
    activity: Activity,
    fullActivityId: FullActivityId,
    experienceId: String
) : OpenActivityCommand<SelfRedeemSuccessActivity>(
    SelfRedeemSuccessActivity::class.java,
    activity,
    asBundle(fullActivityId, experienceId)
) {
    companion object {
        /**
         * Evaluated as a superclass constructor argument, so it lives in the companion and uses
         * only its parameters. bundleOf picks each put from the value's runtime type, so
         * FullActivityId must be a type a Bundle can hold.
         */
        fun asBundle(
            fullActivityId: FullActivityId,
            experienceId: String
        ): Bundle {
            return bundleOf(
                "SelfRedeemSuccessActivity.fullActivity" to fullActivityId,
                "SelfRedeemSuccessActivity.experience" to experienceId
            )
        }
    }
}
