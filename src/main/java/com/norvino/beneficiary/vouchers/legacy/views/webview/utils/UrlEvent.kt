package com.norvino.beneficiary.vouchers.legacy.views.webview.utils

/**
 * Why a web view ends: back with no page left, its close button, a finished exchange, a cancelled
 * one, or the return address of a payment.
 */
enum class UrlEvent {
    BACK_PRESS,
    USER_CLOSE_BUTTON,
    USER_CLOSE_BUTTON_SUCCESS,
    WEBVIEW_CANCEL_URL,
    REDIRECT_URL
}
