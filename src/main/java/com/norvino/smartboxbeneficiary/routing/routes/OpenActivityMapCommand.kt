/*
 * Opens ActivityMapActivity with the box, an optional activity id, the activity name, the partner
 * and an optional product id packed into one bundle. Each key is a literal string prefixed with
 * the target's name and has to match what ActivityMapActivity reads.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.state.states.Partner
import com.norvino.smartboxbeneficiary.views.activitymap.activities.ActivityMapActivity

class OpenActivityMapCommand(
    activity: Activity,
    boxId: String,
    activityId: String? = null,
    activityName: String,
    partner: Partner,
    productId: String?
) : OpenActivityCommand<ActivityMapActivity>(
    activityClass = ActivityMapActivity::class.java,
    activity = activity,
    intentParams = asBundle(
        boxId,
        activityId,
        activityName,
        partner,
        productId
    )
) {
    companion object {
        const val TAG = "OpenActivityMapCommand"

        /**
         * bundleOf picks the put method from each value's runtime type. A null activityId or
         * productId is still stored under its key as a null entry, and a Partner of a type Bundle
         * cannot hold makes bundleOf throw IllegalArgumentException.
         */
        fun asBundle(
            boxId: String,
            activityId: String?,
            activityName: String,
            partner: Partner,
            productId: String?
        ): Bundle = bundleOf(
            "ActivityMapActivity.BOX_ID" to boxId,
            "ActivityMapActivity.ACTIVITY_ID" to activityId,
            "ActivityMapActivity.ACTIVITY_NAME" to activityName,
            "ActivityMapActivity.PARTNER_KEY" to partner,
            "ActivityMapActivity.PRODUCT_ID_KEY" to productId
        )
    }
}
