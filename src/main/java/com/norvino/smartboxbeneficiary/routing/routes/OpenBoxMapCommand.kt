/*
 * Opens BoxMapActivity through the bring-to-front command base with a one-entry Bundle holding the
 * box id, and uses fade animations unless the caller passes others.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenBringToFrontActivityCommand
import com.norvino.smartboxbeneficiary.views.boxmap.activities.BoxMapActivity

class OpenBoxMapCommand(
    activity: Activity,
    boxId: String,
    enterAnimation: Int = R.anim.fade_in,
    exitAnimation: Int = R.anim.fade_out
) :
    OpenBringToFrontActivityCommand<BoxMapActivity>(
        activityClass = BoxMapActivity::class.java,
        activity = activity,
        intentParams = asBundle(boxId),
        enterAnimation = enterAnimation,
        exitAnimation = exitAnimation
    ) {
    companion object {
        /**
         * This key belongs to this screen alone, unlike the shared BaseBoxDetailsActivity key that
         * the box details commands use.
         */
        fun asBundle(boxId: String): Bundle = bundleOf(
            "BoxMapActivity.currentBoxId" to boxId
        )
    }
}
