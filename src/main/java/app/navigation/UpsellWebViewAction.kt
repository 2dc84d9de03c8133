/*
 * Opens the upsell web view, configured by the caller, over the activity the provider reports as
 * current.
 */
package app.navigation

import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UpsellWebviewConfig as UpsellWebViewConfig
import lifecycle.ActivityProvider
import destinations.UpsellWebViewDestination
import action.Action

class UpsellWebViewAction(private val activityProvider: ActivityProvider) : Action {

    /**
     * Unlike execute in the other actions, this takes a config per call; with no current activity,
     * nothing opens.
     */
    fun showUpsellWebView(config: UpsellWebViewConfig) {
        activityProvider.currentActivity?.let { activity ->
            UpsellWebViewDestination(activity, config).navigate()
        }
    }
}
