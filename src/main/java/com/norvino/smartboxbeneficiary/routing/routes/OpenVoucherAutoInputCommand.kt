/*
 * Opens VoucherAutoInputActivity with no extras. The intent flags passed to OpenActivityCommand
 * are chosen from the bringToFront argument.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.routing.OpenIntentCommand
import com.norvino.smartboxbeneficiary.views.voucherautoinput.activities.VoucherAutoInputActivity

class OpenVoucherAutoInputCommand(
    activity: Activity,
    bringToFront: Boolean = false
) : OpenActivityCommand<VoucherAutoInputActivity>(
    VoucherAutoInputActivity::class.java,
    activity,
    flags = getFlags(bringToFront)
) {

    companion object {

        /**
         * Runs during the superclass constructor call. The default false returns
         * OpenIntentCommand.noFlags(), and true returns OpenIntentCommand.bringToFrontFlags.
         */
        fun getFlags(bringToFront: Boolean): Int {
            return if (bringToFront) OpenIntentCommand.bringToFrontFlags
            else OpenIntentCommand.noFlags()
        }

    }

}
