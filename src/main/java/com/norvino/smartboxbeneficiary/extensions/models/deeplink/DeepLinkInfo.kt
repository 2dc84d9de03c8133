/*
 * Flattens a possibly null deep-link value into string extras of a Bundle. It fills the caller's
 * bundle when one is given and otherwise creates a new one. Each handled subtype writes its own
 * set of keys, and a null receiver or any other subtype returns the bundle with nothing added.
 */
package com.norvino.smartboxbeneficiary.extensions.models.deeplink

import android.os.Bundle

import com.norvino.smartboxbeneficiary.system.DeepLinkInfo

fun DeepLinkInfo?.toBundle(bundle: Bundle? = null): Bundle {
    return (bundle ?: Bundle()).apply {
        if (this@toBundle is DeepLinkInfo.Homepage) {
            putString("type", this@toBundle.getString(type))
            putString("type_value", typeValue)
        } else if (this@toBundle is DeepLinkInfo.BoxDetails) {
            putString("type", this@toBundle.getString(type))
            // Both box subtypes store voucherCode under the boxId key, whereas ActivityDetails
            // stores productId there.
            putString("boxId", voucherCode)
            putString("type_value", typeValue)
        } else if (this@toBundle is DeepLinkInfo.ActivityDetails) {
            putString("type", this@toBundle.getString(type))
            putString("boxId", productId)
            putString("activityId", activityId)
            putString("type_value", typeValue)
        } else if (this@toBundle is DeepLinkInfo.BoxUpcoming) {
            putString("type", this@toBundle.getString(type))
            putString("boxId", voucherCode)
            putString("type_value", typeValue)
        } else if (this@toBundle is DeepLinkInfo.BringToFront) {
            putString("type", this@toBundle.getString(type))
            putString("type_value", typeValue)
        }
    }
}
