/*
 * Web view screen whose view model comes from the default ViewModelProviders factory, with no
 * arguments passed in.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import androidx.lifecycle.ViewModelProviders
import viewmodels.SettingsWebviewViewModel

class SettingsWebviewActivity : WebviewActivity<SettingsWebviewViewModel>() {

    override fun createViewModel(): SettingsWebviewViewModel =
        ViewModelProviders.of(this).get(SettingsWebviewViewModel::class.java)
}
