/*
 * Base web view client holding the authentication URL and a changeable needs-auth flag.
 */
package com.norvino.smartboxbeneficiary.views.webview.utils

import android.webkit.WebViewClient

open class AppWebviewClient(
    val authUrl: String,
    var needsAuth: Boolean = false
) : WebViewClient()
