/*
 * Rewrites every outgoing request to carry one User-Agent naming the app build and the device's
 * Android API level.
 */
package com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgentHeader = "User-Agent"

        val originalRequest = chain.request()
        // Removing first matters because addHeader appends, so an earlier User-Agent would
        // otherwise also be sent.
        val requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader(userAgentHeader)
                .addHeader(userAgentHeader,
                        "Norvino/1.8.0.90(com.norvino.smartboxbeneficiary;build:90;Android ${Build.VERSION.SDK_INT})")
                .build()
        return chain.proceed(requestWithUserAgent)
    }
}
