/*
 * Web view screen for subscribing to a magazine, whose view model is built with the voucher id
 * taken from the launching intent.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import androidx.lifecycle.ViewModelProviders
import factories.ViewModelFactory
import viewmodels.SubscribeMagazineWebviewViewModel

class SubscribeMagazineWebviewActivity : WebviewActivity<SubscribeMagazineWebviewViewModel>() {

    public override fun createViewModel(): SubscribeMagazineWebviewViewModel {
        // A missing extra fails with IllegalArgumentException before any view model is built; the
        // factory lambda captures the id and runs only when no view model exists yet.
        val voucherId = intent.getStringExtra("WebviewActivity.VOUCHER_ID")
            ?: throw IllegalArgumentException("missing WebviewActivity.VOUCHER_ID")
        return ViewModelProviders.of(this, ViewModelFactory {
            SubscribeMagazineWebviewViewModel(application, voucherId)
        }).get(SubscribeMagazineWebviewViewModel::class.java)
    }
}
