package com.norvino.smartboxbeneficiary.views.splashscreen.viewmodels

import android.app.Application

import com.norvino.smartboxbeneficiary.system.DeepLinkInfo

/**
 * In this scenario you should go back to previous screen when a deeplink isn't valid or is disabled.
 */
class DeepLinkSplashScreenViewModel(
    application: Application,
    deepLinkInfo: DeepLinkInfo?
) : BaseSplashScreenViewModel(application, deepLinkInfo) {

    /**
     * Any missing, invalid, disabled or BringToFront link returns to the previous screen.
     */
    override fun invalidOrDisabledDeepLink() {
        goBackOneScreen()
    }
}
