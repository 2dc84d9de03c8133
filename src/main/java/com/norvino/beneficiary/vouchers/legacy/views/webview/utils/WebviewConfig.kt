package com.norvino.beneficiary.vouchers.legacy.views.webview.utils

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import kotlinx.android.parcel.Parcelize

/**
 * The page a web view shows, and whether it is opened signed in (a POST of the session first).
 */
abstract class WebviewConfig : Parcelable {
    abstract fun url(): String

    open fun usesPost(): Boolean = false
}

/**
 * An exchange page: it ends on its cancel address or, the exchange done, on its close address.
 */
@Parcelize
class ExchangeWebviewConfig(
    private val url: String,
    private val cancelUrl: String,
    private val closeUrl: String
) : WebviewConfig() {
    override fun url() = url

    override fun usesPost() = true

    fun cancelUrl() = cancelUrl

    fun closeUrl() = closeUrl
}

/**
 * The payment page of an upsell order: it ends by going to [redirectUrl], the app's return address.
 * The activity and the booking paid for go with it.
 */
@Parcelize
class UpsellWebviewConfig(
    private val url: String,
    private val redirectUrl: String,
    val fullActivityId: FullActivityId,
    val booking: CurrentActivityBooking
) : WebviewConfig() {
    override fun url() = url

    fun redirectUrl() = redirectUrl
}
