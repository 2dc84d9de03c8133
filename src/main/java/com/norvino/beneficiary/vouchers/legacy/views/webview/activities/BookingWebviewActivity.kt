/*
 * Shows the booking page for one voucher by building a BookingWebviewModel with the voucher id
 * taken from the launching intent.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import androidx.lifecycle.ViewModelProviders
import viewmodelfactory.BaseViewModelFactory
import webviewmodels.BookingWebviewModel

internal class BookingWebviewActivity : WebviewActivity<BookingWebviewModel>() {

    override fun createViewModel(): BookingWebviewModel {
        // A missing extra throws here, so the screen fails as soon as its view model is first
        // created.
        val voucherId = intent.getStringExtra("WebviewActivity.VOUCHER_ID")
            ?: throw IllegalArgumentException("missing WebviewActivity.VOUCHER_ID")

        val viewModelFactory = BaseViewModelFactory { BookingWebviewModel(application, voucherId) }

        return ViewModelProviders.of(this, viewModelFactory).get(BookingWebviewModel::class.java)
    }
}
