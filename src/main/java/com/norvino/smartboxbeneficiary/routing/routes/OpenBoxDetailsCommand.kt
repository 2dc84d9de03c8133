/*
 * Opens BoxDetailsActivity through the bring-to-front variant of the command base. It passes the
 * box id, an optional product id, and enter and exit animations that default to the app's fade_in
 * and fade_out.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenBringToFrontActivityCommand
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity

class OpenBoxDetailsCommand(
        activity: Activity,
        boxId: String,
        productId: String? = null,
        enterAnimation: Int = R.anim.fade_in,
        exitAnimation: Int = R.anim.fade_out
) :
        OpenBringToFrontActivityCommand<BoxDetailsActivity>(
                activityClass = BoxDetailsActivity::class.java,
                activity = activity,
                intentParams = asBundle(boxId, productId),
                enterAnimation = enterAnimation,
                exitAnimation = exitAnimation
        ){
    companion object {
        /**
         * The box id key is the same literal the cinema and dog box commands write. A null
         * productId is still written, so the PRODUCT_ID_KEY entry exists with a null value rather
         * than being absent.
         */
        fun asBundle(boxId: String, productId: String?): Bundle = bundleOf(
                "BaseBoxDetailsActivity.currentBoxId" to boxId,
                "BoxDetailsActivity.PRODUCT_ID_KEY" to productId
        )
    }
}
