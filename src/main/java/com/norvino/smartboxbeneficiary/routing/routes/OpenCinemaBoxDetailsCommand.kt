/*
 * Opens CinemaBoxDetailsActivity with the box id stored under BaseBoxDetailsActivity.currentBoxId,
 * the same key the box details and dog box commands write. It uses the plain OpenActivityCommand
 * base without naming animations, so the base's defaults apply.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.CinemaBoxDetailsActivity

class OpenCinemaBoxDetailsCommand(
        activity: Activity,
        boxId: String
) :
        OpenActivityCommand<CinemaBoxDetailsActivity>(
                activityClass = CinemaBoxDetailsActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId)
        ){
    companion object {
        fun asBundle(boxId: String): Bundle = bundleOf(
                "BaseBoxDetailsActivity.currentBoxId" to boxId
        )
    }
}
