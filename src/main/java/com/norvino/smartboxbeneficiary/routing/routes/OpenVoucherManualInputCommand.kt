/*
 * Command that opens VoucherManualInputActivity from the given activity, giving
 * OpenActivityCommand only the target class and caller, with no extras or flags.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.vouchermanualinput.activities.VoucherManualInputActivity

class OpenVoucherManualInputCommand(
    activity: Activity
) : OpenActivityCommand<VoucherManualInputActivity>(
    VoucherManualInputActivity::class.java,
    activity
) {

}
