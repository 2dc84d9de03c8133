/*
 * Opens BoxOptionsActivity with the box id, a flag for whether the request came from the homepage,
 * and an optional origin screen name. Unlike several sibling commands, its animations are fixed to
 * slide_up on enter and do_nothing on exit, and the caller cannot override them.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.boxoptions.activities.BoxOptionsActivity

class OpenBoxOptionsCommand(
    activity: Activity,
    boxId: String,
    isFromHomepage: Boolean = false,
    originScreen: String? = null
) :
        OpenActivityCommand<BoxOptionsActivity>(
                activityClass = BoxOptionsActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId, isFromHomepage, originScreen),
                enterAnimation = R.anim.slide_up,
                exitAnimation = R.anim.do_nothing
        ){
    companion object {
        /**
         * All three keys are always written: a null originScreen becomes a null entry, and
         * isFromHomepage falls back to false through the constructor default.
         */
        fun asBundle(boxId: String, isFromHomepage: Boolean, originScreen: String?): Bundle {
            return bundleOf(
                "BoxOptionsActivity.currentBoxId" to boxId,
                "BoxOptionsActivity.isFromHomepage" to isFromHomepage,
                "BoxOptionsActivity.OriginScreen" to originScreen)
        }
    }
}
