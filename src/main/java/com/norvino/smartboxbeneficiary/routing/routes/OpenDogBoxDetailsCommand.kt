/*
 * Opens DogBoxDetailsActivity the same way as the cinema variant: the box id goes under the shared
 * BaseBoxDetailsActivity.currentBoxId key, and the plain command base is used with its default
 * animations.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.DogBoxDetailsActivity

class OpenDogBoxDetailsCommand(
        activity: Activity,
        boxId: String
) :
        OpenActivityCommand<DogBoxDetailsActivity>(
                activityClass = DogBoxDetailsActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId)
        ){
    companion object {
        fun asBundle(boxId: String): Bundle = bundleOf(
                "BaseBoxDetailsActivity.currentBoxId" to boxId
        )
    }
}
