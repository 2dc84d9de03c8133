package listeners

import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent

/**
 * The screen around a WebViewFragment: told of the page's loading and progress, of its history,
 * and of the addresses that end it.
 */
interface WebViewListener {
    fun setLoading(isLoading: Boolean)

    fun updateProgress(progress: Int)

    fun setBackEnabled(enabled: Boolean)

    fun setForwardEnabled(enabled: Boolean)

    fun onUrlEvent(closeCause: UrlEvent, url: String)
}
