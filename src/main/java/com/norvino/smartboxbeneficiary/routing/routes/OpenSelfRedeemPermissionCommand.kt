/*
 * Opens SelfRedeemPermissionsActivity through the plain open-activity command with no extras, so
 * the screen receives nothing from the caller.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.selfredeempermissions.activities.SelfRedeemPermissionsActivity

class OpenSelfRedeemPermissionCommand(activity: Activity) : OpenActivityCommand<SelfRedeemPermissionsActivity>(
    SelfRedeemPermissionsActivity::class.java,
    activity
)
