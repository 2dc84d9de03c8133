package clients

import android.webkit.WebViewClient

/**
 * The client of a web view opened signed in: its first page is the session address [url], POSTed;
 * until the page after it loads, the POST is pending.
 */
open class BaseWebViewClient(private val url: String, usesPost: Boolean) : WebViewClient() {

    private var postPending = usesPost

    fun url(): String = url

    fun isPostPending(): Boolean = postPending

    fun setPostPending(pending: Boolean) {
        postPending = pending
    }
}
