/*
 * Hosts one WebView whose target comes from a WebviewConfig stored in the fragment arguments, and
 * reports loading, progress, back/forward availability and URL events to a host context that
 * implements WebViewListener. Control runs newInstance, then onAttach, which picks up the
 * listener, then onViewCreated, which runs setupWebView before loadUrl so the WebClient is
 * installed before the first request. WebClient watches each navigation: it swaps the first
 * navigation after a POST for the configured URL and maps config-specific URL suffixes to
 * UrlEvents. After every finished page NavigationStateUpdater pushes back/forward state, and
 * stopping the fragment wipes cache, history and form data.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.fragments

import android.content.Context
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.os.bundleOf
import clients.BaseWebViewClient
import com.norvino.smartboxbeneficiary.errors.NonFatalError
import com.norvino.beneficiary.data.vouchers.legacy.utils.ErrorReporter
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.ExchangeWebviewConfig
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UpsellWebviewConfig
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.WebviewConfig
import utils.ColorBinder
import listeners.WebViewListener
import org.koin.android.ext.android.inject
import payloads.PostPayload
import com.norvino.smartboxbeneficiary.R.id as IdRes
import com.norvino.smartboxbeneficiary.R.layout as LayoutIds
import session.SessionRepository
import urls.SessionUrls

class WebViewFragment : BaseFragment() {

    private val configRepository: SessionRepository by inject()
    private val settings: PostPayload by inject()
    /**
     * Resolved on first use; null when the fragment has no arguments or lacks the key, in which
     * case no WebClient is installed and loadUrl loads nothing.
     */
    private val config: WebviewConfig? by lazy {
        arguments?.getParcelable(ARG_WEBVIEW_CONFIG)
    }
    /**
     * Stays null when the host context does not implement WebViewListener; every callback uses
     * safe calls, so progress and events are then dropped silently.
     */
    private var listener: WebViewListener? = null

    companion object {
        private const val ARG_WEBVIEW_CONFIG = "WebViewFragment.webviewConfig"

        fun newInstance(webviewConfig: WebviewConfig): WebViewFragment {
            return WebViewFragment().apply {
                // The config travels in the arguments bundle, so it must be Parcelable and
                // survives the fragment being recreated.
                arguments = bundleOf(ARG_WEBVIEW_CONFIG to webviewConfig)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? WebViewListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(LayoutIds.webview_fragment, container, false)
    }

    override fun onStop() {
        super.onStop()
        // The safe call skips the clearing when the view is already gone.
        view?.findViewById<WebView>(IdRes.webview_id)?.run {
            clearCache(true)
            clearHistory()
            clearFormData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        // The non-null assertion throws if the inflated layout has no view with webview_id.
        loadUrl(this.view?.findViewById<WebView>(IdRes.webview_id)!!)
    }

    private fun loadUrl(view: WebView) {
        config?.let {
            if (it.usesPost()) {
                // A POST goes to the session URL with the injected payload body, not to
                // config.url(); the configured URL is loaded later by WebClient on the next
                // navigation.
                view.postUrl(SessionUrls.buildUrl(configRepository), settings.body.toByteArray())
            } else {
                view.loadUrl(it.url())
            }
        }
    }

    private fun updateNavigationState() {
        ColorBinder.letBoth(listener, view?.findViewById<WebView>(IdRes.webview_id), NavigationStateUpdater)
    }

    private fun setupWebView() {
        // Loading is switched on here and switched off only by onPageFinished under its URL and
        // progress check.
        listener?.setLoading(true)
        view?.findViewById<WebView>(IdRes.webview_id)!!.settings.javaScriptEnabled = true
        view?.findViewById<WebView>(IdRes.webview_id)!!.settings.domStorageEnabled = true
        view?.findViewById<WebView>(IdRes.webview_id)!!.settings.loadWithOverviewMode = true
        view?.findViewById<WebView>(IdRes.webview_id)!!.settings.useWideViewPort = true
        view?.findViewById<WebView>(IdRes.webview_id)!!
            .setLayerType(View.LAYER_TYPE_HARDWARE, null)

        config?.let {
            // WebClient gets the same session URL and usesPost flag that loadUrl uses.
            view?.findViewById<WebView>(IdRes.webview_id)?.webViewClient =
                WebClient(it, this, SessionUrls.buildUrl(configRepository), it.usesPost())
        }

        view?.findViewById<WebView>(IdRes.webview_id)?.webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    Logger.debug("WebViewFragment", "onProgressChanged($newProgress)")
                    // Forwards the WebView's raw progress value unchanged to the listener.
                    listener?.updateProgress(newProgress)
                }
            }
    }

    private class WebClient(
        private val config: WebviewConfig,
        private val fragment: WebViewFragment,
        url: String,
        usesPost: Boolean,
    ) : BaseWebViewClient(url, usesPost) {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Logger.info("WebViewFragment", "onPageFinished $url")
            // Loading stays on while the finished page's URL equals this.url() or progress is
            // below 100; both must differ for the spinner to clear.
            if (view?.url != this.url() && view?.progress == 100) {
                fragment.listener?.setLoading(false)
            }
            // Runs on every finished page, even when loading stays on.
            fragment.updateNavigationState()
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            super.onReceivedError(view, request, error)
            Logger.info("WebViewFragment", "onReceivedError $error")
            // A null error is only logged; otherwise its code and description are reported as a
            // non-fatal error.
            error?.run {
                ErrorReporter.recordNonFatal(
                    NonFatalError(
                        errorCode = errorCode.toString(),
                        message = description.toString(),
                    ),
                )
            }
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?,
        ) {
            Logger.debug("WebViewFragment", "onReceivedSslError($error)")
            // How the SSL error is handled is left to the base client.
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.info("WebViewFragment", "shouldOverrideUrlLoading $url")
            // Returning false lets the WebView load the URL itself.
            view ?: return false

            // The first navigation while a POST is pending loads the configured URL instead.
            if (isPostPending()) {
                // The flag is cleared first, so only one navigation is replaced and later ones go
                // through the suffix checks below.
                setPostPending(false)
                view.loadUrl(config.url())
                return true
            }

            when {
                // The suffix checks ignore case and run in order, so the first match wins; the
                // cancel and close branches fall through and return false, so the WebView still
                // loads those URLs.
                config is ExchangeWebviewConfig &&
                    url?.endsWith(config.cancelUrl().toString(), ignoreCase = true) == true -> {
                    fragment.listener?.onUrlEvent(UrlEvent.WEBVIEW_CANCEL_URL, url)
                }

                config is ExchangeWebviewConfig &&
                    url?.endsWith(config.closeUrl().toString(), ignoreCase = true) == true -> {
                    // History is cleared so Back cannot return into the finished flow.
                    view.clearHistory()
                    fragment.listener?.onUrlEvent(
                        UrlEvent.USER_CLOSE_BUTTON_SUCCESS,
                        url,
                    )
                }

                config is UpsellWebviewConfig &&
                    url?.endsWith(config.redirectUrl().toString(), ignoreCase = true) == true -> {
                    fragment.listener?.onUrlEvent(UrlEvent.REDIRECT_URL, url)
                    // Returning true stops the WebView from loading the redirect URL.
                    return true
                }
            }
            return false
        }
    }

    /**
     * Implements Function2 so it can be passed as a two-argument function value.
     */
    private object NavigationStateUpdater : Function2<WebViewListener, WebView, Unit> {
        private fun notifyNavigationState(listener: WebViewListener, webview: WebView) {
            listener.setBackEnabled(webview.canGoBack())
            listener.setForwardEnabled(webview.canGoForward())
        }

        override fun invoke(p1: WebViewListener, p2: WebView) {
            return notifyNavigationState(p1, p2)
        }
    }
}
