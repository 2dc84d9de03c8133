/*
 * Opens VoucherInputOnboardingActivity with no extras, passing OpenActivityCommand flags chosen
 * from the bringToFront argument.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.routing.OpenIntentCommand
import com.norvino.smartboxbeneficiary.views.voucherinputonboarding.activities.VoucherInputOnboardingActivity

class OpenVoucherInputOnboardingCommand(
    activity: Activity,
    bringToFront: Boolean = false
) : OpenActivityCommand<VoucherInputOnboardingActivity>(
    VoucherInputOnboardingActivity::class.java,
    activity,
    flags = getFlags(bringToFront)
) {

    companion object {

        /**
         * Evaluated inside the superclass constructor call. The default false gives
         * OpenIntentCommand.noFlags(), and true gives OpenIntentCommand.bringToFrontFlags.
         */
        fun getFlags(bringToFront: Boolean): Int {
            return if (bringToFront) OpenIntentCommand.bringToFrontFlags
            else OpenIntentCommand.noFlags()
        }

    }

}
