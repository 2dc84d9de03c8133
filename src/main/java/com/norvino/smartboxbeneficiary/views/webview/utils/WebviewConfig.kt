/*
 * Parcelable launch settings for a web view screen; only loadUrl is required, and the flag, menu
 * id and success and cancel URLs have defaults.
 */
package com.norvino.smartboxbeneficiary.views.webview.utils

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class WebviewConfig(
    val loadUrl: String,
    val needsAuth: Boolean = false,
    val selectedMenuId: Int = 0,
    val successUrl: String? = null,
    val cancelUrl: String? = null
) : Parcelable
