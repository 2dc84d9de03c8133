/*
 * Opens CancellationPolicyActivity through the bring-to-front command base with fixed slide_up and
 * do_nothing animations. It passes no intentParams argument, so the base's own default for that
 * parameter applies.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.routing.OpenBringToFrontActivityCommand
import com.norvino.smartboxbeneficiary.views.cancellationpolicy.activities.CancellationPolicyActivity

class OpenCancellationPolicyCommand(
    activity: Activity,
) :
        OpenBringToFrontActivityCommand<CancellationPolicyActivity>(
            activityClass = CancellationPolicyActivity::class.java,
            activity = activity,
            enterAnimation = R.anim.slide_up,
            exitAnimation = R.anim.do_nothing
        ){

}
