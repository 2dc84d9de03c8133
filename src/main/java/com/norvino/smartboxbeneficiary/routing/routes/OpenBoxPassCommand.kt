/*
 * Opens BoxPassActivity through the bring-to-front command base, sending only the box id and using
 * fixed slide_up and do_nothing animations.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenBringToFrontActivityCommand
import com.norvino.smartboxbeneficiary.views.boxpass.activities.BoxPassActivity

class OpenBoxPassCommand(
    activity: Activity,
    boxId: String
) :
        OpenBringToFrontActivityCommand<BoxPassActivity>(
                activityClass = BoxPassActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId),
                enterAnimation = R.anim.slide_up,
                exitAnimation = R.anim.do_nothing
        ){
    companion object{
        /**
         * Example: boxId "abc" gives a Bundle with the single entry BoxPassActivity.currentBoxId
         * -> "abc". This key is distinct from the box details and box map keys.
         */
        fun asBundle(boxId: String): Bundle = bundleOf(
            "BoxPassActivity.currentBoxId" to boxId
        )
    }
}
