/*
 * Opens RetailLoginActivity through the plain open-activity command, with no extras and no flags
 * or animations set here.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.retaillogin.activities.RetailLoginActivity

class OpenRetailLoginCommand(activity: Activity) : OpenActivityCommand<RetailLoginActivity>(
    RetailLoginActivity::class.java,
    activity
)
