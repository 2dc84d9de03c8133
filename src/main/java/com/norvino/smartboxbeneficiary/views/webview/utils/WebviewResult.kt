/*
 * Parcelable result of a web view screen, carrying only why it closed.
 */
package com.norvino.smartboxbeneficiary.views.webview.utils

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class WebviewResult(
    val closeCause: CloseCause
) : Parcelable
