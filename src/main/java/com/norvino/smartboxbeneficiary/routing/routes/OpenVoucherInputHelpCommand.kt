/*
 * Opens VoucherInputHelpActivity with one Int extra. The private constructor limits creation to
 * the two factories, which pass 1 from the manual one and 2 from the auto one.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.voucherinputhelp.activities.VoucherInputHelpActivity

class OpenVoucherInputHelpCommand private constructor(
    activity: Activity,
    type: Int
) : OpenActivityCommand<VoucherInputHelpActivity>(
    VoucherInputHelpActivity::class.java,
    activity,
    asBundle(type)
) {
    companion object {
        /**
         * With this TAG, TYPE_OF_OPEN becomes
         * "OpenVoucherConfirmationCodeInputScreen.TYPE_OF_OPEN", the same string the
         * confirmation-code command uses as its key.
         */
        const val TAG = "OpenVoucherConfirmationCodeInputScreen"
        const val TYPE_OF_OPEN = "$TAG.TYPE_OF_OPEN"

        fun openVoucherInputHelpScreenFromManual(activity: Activity): OpenVoucherInputHelpCommand {
            return OpenVoucherInputHelpCommand(activity, 1)
        }

        fun openVoucherInputHelpScreenFromAuto(activity: Activity): OpenVoucherInputHelpCommand {
            return OpenVoucherInputHelpCommand(activity, 2)
        }

        /**
         * Called before the superclass constructor runs. putInt stores the type under
         * TYPE_OF_OPEN.
         */
        fun asBundle(type: Int): Bundle {
            return Bundle().apply {
                putInt(TYPE_OF_OPEN, type)
            }
        }
    }
}
