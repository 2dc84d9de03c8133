/*
 * Builds a command that opens RegisterBeneficiaryActivity with an integer under TYPE_OF_OPEN in
 * its extras. The constructor is private, so callers go through the two factories, which fix the
 * integer at 1 or 2. Unlike the login command, the key is always present.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.registerbeneficiary.activities.RegisterBeneficiaryActivity

class OpenRegisterBeneficiaryCommand private constructor(activity: Activity, type: Int) : OpenActivityCommand<RegisterBeneficiaryActivity>(
    RegisterBeneficiaryActivity::class.java,
    activity,
    asBundle(type)
) {
    companion object {
        const val TAG = "OpenRegisterBeneficiaryCommand"
        /**
         * Prefixed with this class's TAG, so the key differs from the login command's
         * TYPE_OF_OPEN.
         */
        const val TYPE_OF_OPEN = "${TAG}.TYPE_OF_OPEN"

        fun openRegisterBeneficiaryScreenFromManual(activity: Activity): OpenRegisterBeneficiaryCommand {
            return OpenRegisterBeneficiaryCommand(activity, 1)
        }

        fun openRegisterBeneficiaryScreenFromAuto(activity: Activity): OpenRegisterBeneficiaryCommand {
            return OpenRegisterBeneficiaryCommand(activity, 2)
        }

        fun asBundle(type: Int) = Bundle().apply {
            putInt(TYPE_OF_OPEN, type)
        }
    }
}
