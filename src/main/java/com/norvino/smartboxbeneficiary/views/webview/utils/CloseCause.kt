/*
 * Lists the ways a web view screen can close; WebviewResult carries one back.
 */
package com.norvino.smartboxbeneficiary.views.webview.utils

enum class CloseCause {
    USER_NAV,
    USER_CLOSE_BUTTON,
    USER_CLOSE_BUTTON_SUCCESS,
    WEBVIEW_CANCEL_URL,
    BACK_PRESS
}
