/*
 * Opens SplashscreenActivity through OpenDestructiveActivityCommand, carrying an optional
 * DeepLinkInfo turned into the extras Bundle.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.extensions.models.deeplink.toBundle
import com.norvino.smartboxbeneficiary.routing.OpenDestructiveActivityCommand
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity

class OpenSplashCommand(
    activity: Activity,
    deepLinkInfo: DeepLinkInfo? = null
) : OpenDestructiveActivityCommand<SplashscreenActivity>(
    SplashscreenActivity::class.java,
    activity,
    asBundle(deepLinkInfo)
) {

    companion object {

        /**
         * Evaluated before the superclass constructor runs. toBundle is called on the nullable
         * value, so the null default reaches it unchanged and it decides what the Bundle holds.
         */
        fun asBundle(deepLinkInfo: DeepLinkInfo?): Bundle {
            return deepLinkInfo.toBundle()
        }
    }
}
