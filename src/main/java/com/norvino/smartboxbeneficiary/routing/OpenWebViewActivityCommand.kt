/*
 * Opens WebviewActivity by giving OpenActivityCommand a bundle that carries the WebviewConfig as a
 * Parcelable and the analytics screen name as a String. The bundle is built in the companion
 * because it must exist before the superclass constructor runs.
 */
package com.norvino.smartboxbeneficiary.routing

import android.app.Activity
import android.os.Bundle
import com.norvino.smartboxbeneficiary.views.webview.activities.WebviewActivity
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig

/**
 * A command to open [WebviewActivity] using the given context and [endpointConfig].
 */
class OpenWebViewActivityCommand(
    activity: Activity,
    endpointConfig: WebviewConfig,
    analyticsSreenName: String
) : OpenActivityCommand<WebviewActivity>(
    activityClass = WebviewActivity::class.java,
    activity = activity,
    intentParams = OpenWebViewActivityCommand.asBundle(endpointConfig, analyticsSreenName)
) {
    companion object {
        const val TAG = "OpenWebViewActivityCommand"
        /**
         * Both keys are prefixed with TAG, so the receiving activity must read them through these
         * same constants. The config key, for example, becomes
         * "OpenWebViewActivityCommand.CONFIG_NAME_EXTRA".
         */
        const val CONFIG_NAME_EXTRA = "$TAG.CONFIG_NAME_EXTRA"
        const val WEBVIEW_ANALYTICS_SCREEN_NAME = "$TAG.WEBVIEW_ANALYTICS_SCREEN_NAME"

        /**
         * putParcelable requires WebviewConfig to be Parcelable; the screen name is stored as
         * given, even when it is empty.
         */
        fun asBundle(endpointConfig: WebviewConfig, analyticsScreenName: String): Bundle {
            return Bundle().apply {
                putParcelable(CONFIG_NAME_EXTRA, endpointConfig)
                putString(WEBVIEW_ANALYTICS_SCREEN_NAME, analyticsScreenName)
            }
        }
    }
}
