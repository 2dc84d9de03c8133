/*
 * Decides which URL a web view opens for each screen and whether it must authenticate. getEndpoint
 * maps an EndpointInfo either to a remote configuration link or, for exchange and booking, to a
 * caller-supplied url rebuilt by getFullUrl. getFullUrl parses that url, updatePath may append an
 * activity path, and appendUrlParams adds tracking query parameters through updateQueryParameter.
 * getAuthenticationParams separately builds a form-encoded credential string from the stored email
 * and password.
 */
package com.norvino.smartboxbeneficiary.views.webview.utils

import android.net.Uri

import androidx.annotation.VisibleForTesting

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.authenticationParams
import com.norvino.smartboxbeneficiary.extensions.bookingTermsAndConditionsLink
import com.norvino.smartboxbeneficiary.extensions.buyBoxLink
import com.norvino.smartboxbeneficiary.extensions.forgotPasswordLink
import com.norvino.smartboxbeneficiary.extensions.helpLink
import com.norvino.smartboxbeneficiary.extensions.privacyPolicyLink
import com.norvino.smartboxbeneficiary.extensions.settingsLink
import com.norvino.smartboxbeneficiary.extensions.termsAndConditionsLink
import com.norvino.smartboxbeneficiary.extensions.userBoxesLink
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log

import java.net.URLEncoder

object WebviewEndpointProvider {

    private const val TAG = "WebviewEndpointProvider"
    /**
     * Path segment that updatePath places before the activity id.
     */
    private const val EXPERIENCE_ID = "id"

    fun getEndpoint(
        endpoint: EndpointInfo,
        url: String? = null,
        activityId: String? = null
    ): WebviewEndpoint {
        // The when covers every EndpointInfo constant. Only EXCHANGE_ACTIVITY and BOOK_ACTIVITY
        // read url, and only BOOK_ACTIVITY reads activityId; the rest ignore both arguments. The
        // boolean is needsAuthentication, true for exchange, settings, buy box, booking and user
        // boxes.
        val finalEndpoint = when (endpoint) {

            EndpointInfo.EXCHANGE_ACTIVITY ->  WebviewEndpoint(
                getFullUrl(url, EndpointInfo.EXCHANGE_ACTIVITY, LinkExtraInfo.EXCHANGE_ACTIVITY).replacePlaceholders(),
                true
            )

            EndpointInfo.SETTINGS -> WebviewEndpoint(
                FirebaseRemoteConfiguration.settingsLink,
                true
            )

            EndpointInfo.HELP -> WebviewEndpoint(
                FirebaseRemoteConfiguration.helpLink,
                false
            )

            EndpointInfo.BUY_BOX -> WebviewEndpoint(
                FirebaseRemoteConfiguration.buyBoxLink,
                true
            )

            EndpointInfo.BOOK_ACTIVITY -> WebviewEndpoint(
                getFullUrl(url, EndpointInfo.BOOK_ACTIVITY, LinkExtraInfo.BOOK_ACTIVITY, activityId).replacePlaceholders(),
                true
            )

            EndpointInfo.GENERAL_TERMS_AND_CONDITIONS -> WebviewEndpoint(
                FirebaseRemoteConfiguration.termsAndConditionsLink,
                false
            )

            EndpointInfo.PRIVACY_POLICY -> WebviewEndpoint(
                FirebaseRemoteConfiguration.privacyPolicyLink,
                false
            )

            EndpointInfo.RECOVER_PASSWORD -> WebviewEndpoint(
                FirebaseRemoteConfiguration.forgotPasswordLink,
                false
            )

            EndpointInfo.USER_BOXES -> WebviewEndpoint(
                FirebaseRemoteConfiguration.userBoxesLink,
                true
            )

            EndpointInfo.BOOKING_TERMS_AND_CONDITIONS -> WebviewEndpoint(
                FirebaseRemoteConfiguration.bookingTermsAndConditionsLink,
                false
            )
        }

        Log.d(TAG, "finalEndpoint(${finalEndpoint.url})")
        return finalEndpoint
    }

    // Falls back to the unmodified url if it cannot be processed, and to "" when there is no url
    @VisibleForTesting
    fun getFullUrl(url: String?, endpointInfo: EndpointInfo, linkExtraInfo: LinkExtraInfo, activityId: String? = null): String =
        runCatching {
            // A null url makes let return null, which getOrDefault passes through and the elvis
            // turns into ""; an exception while parsing or building returns the url as given.
            url?.let {
                Log.v(TAG, "before URL: $url")
                val uri = Uri.parse(url)
                appendUrlParams(updatePath(uri, activityId), endpointInfo, linkExtraInfo)
            }
        }.getOrDefault(url) ?: ""

    private fun updatePath(uri: Uri, activityId: String?): Uri {
        Log.v(TAG, "before URI: $uri")
        val urlBuilder = uri.buildUpon()
        activityId?.let {
            urlBuilder.appendEncodedPath("$EXPERIENCE_ID/$activityId")
        }
        return urlBuilder.build()
    }

    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    fun appendUrlParams(uri: Uri, endpointInfo: EndpointInfo, linkExtraInfo: LinkExtraInfo): String =
            updateQueryParameter(uri, endpointInfo, linkExtraInfo)
        .toString().also {
            Log.v(TAG, "after URL: $it")
        }

    private fun updateQueryParameter(
        url: Uri,
        endpointInfo: EndpointInfo,
        linkExtraInfo: LinkExtraInfo
    ): Uri {

        val urlBuilder = url.buildUpon()
        // Names are read from the incoming url before anything is appended, so the checks below
        // see only parameters the caller already had.
        val queryParamsNames: Set<String> = url.queryParameterNames
        urlBuilder.apply {
            // isMobile and utm_source are appended even when already present; the three parameters
            // below are added only when absent, so a value the caller set is kept.
            appendQueryParameter(
                "isMobile",
                true.toString()
            )

            appendQueryParameter(
                "utm_source",
                "app_android"
            )

            if (!queryParamsNames.contains("utm_medium")) {
                appendQueryParameter(
                    "utm_medium",
                    "app"
                )
            }

            if (!queryParamsNames.contains("utm_campaign")) {
                // For a locale with country FR and language fr on the exchange endpoint this gives
                // Norvino-fr-fr-exchange; a null locale puts the text null in both places.
                appendQueryParameter(
                    "utm_campaign",
                    "Norvino-${LanguageManager.selectedLocale?.country?.toLowerCase()}-${LanguageManager.selectedLocale?.language}-${endpointInfo.value}"
                )
            }

            if (!queryParamsNames.contains("app_tenv")) {
                appendQueryParameter(
                    "app_tenv",
                    linkExtraInfo.value
                )
            }
        }
        return urlBuilder.build()
    }

    /**
     * Splits the remote value on = and &, so a value such as a=x&b=y gives [a, x, b, y]; pieces 0
     * and 2 become the parameter names, giving a=<email>&b=<password> with each part URL-encoded
     * as UTF-8. The remote value needs at least three pieces.
     */
    fun getAuthenticationParams() = with(FirebaseRemoteConfiguration.authenticationParams.split(Regex("=|&"))) {
        "${URLEncoder.encode(this[0], "utf-8")}" +
                "=${URLEncoder.encode(
                    mainStore.state.authentication.email,
                    "utf-8"
                )}&${URLEncoder.encode(
                    this[2],
                    "utf-8"
                )}=${URLEncoder.encode(
                    mainStore.state.authentication.password,
                    "utf-8"
                )}"
    }

    /**
     * value becomes the app_tenv query parameter; both constants give webview.
     */
    enum class LinkExtraInfo(val value: String) {
        EXCHANGE_ACTIVITY("webview"),
        BOOK_ACTIVITY("webview")
    }

    /**
     * value is the last part of the utm_campaign parameter.
     */
    enum class EndpointInfo(val value: String) {
        RECOVER_PASSWORD("forgot-password"),
        BUY_BOX("buy-button"),
        EXCHANGE_ACTIVITY("exchange"),
        HELP("help"),
        SETTINGS("settings"),
        BOOK_ACTIVITY("booking"),
        GENERAL_TERMS_AND_CONDITIONS("terms-and-conditions"),
        PRIVACY_POLICY("privacy-policy-button"),
        USER_BOXES("user-boxes"),
        BOOKING_TERMS_AND_CONDITIONS("booking-tc")
    }

    /**
     * Result of getEndpoint: the URL to load and whether the web view must authenticate.
     */
    class WebviewEndpoint(val url: String, val needsAuthentication: Boolean)
}
