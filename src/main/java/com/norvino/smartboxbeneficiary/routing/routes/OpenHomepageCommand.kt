/*
 * Opens HomepageActivity through the bring-to-front command base. Both Bundle values are optional,
 * so a plain OpenHomepageCommand(activity) sends two null entries. Its default animations come
 * from the platform's android.R.anim rather than the app's own R.anim used elsewhere in this
 * package.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenBringToFrontActivityCommand
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity

class OpenHomepageCommand(
        activity: Activity,
        boxId: String? = null,
        error: String? = null,
        enterAnimation: Int = android.R.anim.fade_in,
        exitAnimation: Int = android.R.anim.fade_out
) :
        OpenBringToFrontActivityCommand<HomepageActivity>(
                activityClass = HomepageActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId, error),
                enterAnimation = enterAnimation,
                exitAnimation = exitAnimation
        ){

    companion object {
        const val TAG = "OpenHomepageCommand"

        /**
         * The keys are bare constants with no class prefix, and bundleOf writes both of them even
         * when their values are null.
         */
        fun asBundle(boxId: String?, error: String?): Bundle = bundleOf(
                "BOX_ID_EXTRA" to boxId,
                "ERROR_STRING_EXTRA" to error
        )
    }
}
