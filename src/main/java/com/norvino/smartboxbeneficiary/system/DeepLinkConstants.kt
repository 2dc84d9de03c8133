/*
 * Groups deep-link key and type-value strings in a companion object, so they are read through the
 * class name without creating an instance.
 */
package com.norvino.smartboxbeneficiary.system

class DeepLinkConstants {
    companion object {

        const val BRING_TO_FRONT = "bringToFront"

        const val TYPE = "type"
        const val TYPE_VALUE = "type_value"

        // Type values
        const val BOX_UPCOMING = "boxUpcoming"
        const val ACTIVITY_DETAILS = "activityDetails"
        const val BOX_DETAILS = "boxDetails"
        const val ACTIVITY_ID = "activityId"
        /**
         * The value is boxId, not productId.
         */
        const val PRODUCT_ID = "boxId"
        const val HOMEPAGE = "homepage"
    }
}
