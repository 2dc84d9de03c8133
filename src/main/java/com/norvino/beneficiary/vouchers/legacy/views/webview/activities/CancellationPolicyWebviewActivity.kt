/*
 * Shows the cancellation policy for one voucher and passes the intent's voucher id into a
 * CancellationPolicyViewModel.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import androidx.lifecycle.ViewModelProviders
import viewmodelfactory.BaseViewModelFactory
import webviewmodels.CancellationPolicyViewModel

internal class CancellationPolicyWebviewActivity : WebviewActivity<CancellationPolicyViewModel>() {

    override fun createViewModel(): CancellationPolicyViewModel {
        val voucherId = intent.getStringExtra("WebviewActivity.VOUCHER_ID")
            ?: throw IllegalArgumentException("missing WebviewActivity.VOUCHER_ID")

        // A factory is needed because the constructor takes arguments; the lambda runs only when
        // no stored instance exists.
        val viewModelFactory = BaseViewModelFactory { CancellationPolicyViewModel(application, voucherId) }

        return ViewModelProviders.of(this, viewModelFactory).get(CancellationPolicyViewModel::class.java)
    }
}
