/*
 * Shows an exchange web page. Back presses first move back through the WebView history, then
 * report BACK_PRESS to the view model. After a USER_CLOSE_BUTTON_SUCCESS event, back presses call
 * onCloseSuccess instead. A handled BackPressed event closes the screen with its own animations.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import android.webkit.WebView
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent
import eventhandling.BackPressHandler
import eventhandling.DefaultBackPressHandler
import resources.R
import uievents.UiEvent
import webviewmodels.ExchangeWebviewModel

internal class ExchangeWebviewActivity : WebviewActivity<ExchangeWebviewModel>() {


    override fun createViewModel(): ExchangeWebviewModel {

        // No factory and no intent data are used, unlike the voucher-based web screens.
        return ViewModelProviders.of(this).get(ExchangeWebviewModel::class.java)
    }

    override fun createEventHandler(): BackPressHandler = DefaultBackPressHandler(this) { ev ->
        when (ev) {
            is UiEvent.BackPressed -> {
                this.finish()
                // Called right after finish so that the event's enter and exit animations apply to
                // this close.
                this.overridePendingTransition(ev.enterAnimation, ev.exitAnimation)
                true
            }
            else -> false
        }
    }

    override fun onBackPressed() {

        // Once the last URL event is a successful close, page history is ignored and back only
        // confirms the close.
        if (viewModel().lastUrlEvent() != UrlEvent.USER_CLOSE_BUTTON_SUCCESS) {

            if (findViewById<WebView>(R.id.webview_id).canGoBack()) {
                findViewById<WebView>(R.id.webview_id).goBack()
            } else

                viewModel().handleUrlEvent(UrlEvent.BACK_PRESS, "")

        } else {
            viewModel().onCloseSuccess()
        }
    }
}
