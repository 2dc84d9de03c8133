/*
 * Opens VoucherConfirmationCodeInputActivity with a single Int extra. The constructor is private,
 * so instances come only from the two companion factories, and the Int is always 1 or 2.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.voucherconfirmationcodeinput.activities.VoucherConfirmationCodeInputActivity

class OpenVoucherConfirmationCodeInputScreen private constructor(
        activity: Activity,
        type: Int
) : OpenActivityCommand<VoucherConfirmationCodeInputActivity>(
        VoucherConfirmationCodeInputActivity::class.java,
        activity,
        asBundle(type)
) {
    companion object {
        const val TAG = "OpenVoucherConfirmationCodeInputScreen"
        /**
         * Resolves to "OpenVoucherConfirmationCodeInputScreen.TYPE_OF_OPEN", the key under which
         * asBundle stores the Int.
         */
        const val TYPE_OF_OPEN = "$TAG.TYPE_OF_OPEN"

        fun openVoucherConfirmationCodeInputScreenFromManual(
                activity: Activity
        ): OpenVoucherConfirmationCodeInputScreen {
            // The manual factory passes 1, and the auto factory below passes 2.
            return OpenVoucherConfirmationCodeInputScreen(activity, 1)
        }

        fun openVoucherConfirmationCodeInputScreenFromAuto(
                activity: Activity
        ): OpenVoucherConfirmationCodeInputScreen {
            return OpenVoucherConfirmationCodeInputScreen(activity, 2)
        }

        /**
         * Evaluated as a superclass constructor argument. putInt stores the type under
         * TYPE_OF_OPEN.
         */
        fun asBundle(type: Int): Bundle {
            return Bundle().apply {
                putInt(TYPE_OF_OPEN, type)
            }
        }
    }
}
