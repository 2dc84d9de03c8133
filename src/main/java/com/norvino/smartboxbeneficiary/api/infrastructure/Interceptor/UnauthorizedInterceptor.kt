/*
 * Sends the request on and, when the server answers 401, passes the chain and that response to the
 * handler in ApiClient.interceptors, whose returned response replaces it; any other status, or no
 * handler, returns the response unchanged.
 */
package com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor

import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

// Our Response Interceptor
class UnauthorizedInterceptor : Interceptor {

    companion object {
        const val HTTP_UNAUTHORISED = 401

    }

    /**
     * Registered on ApiClient; whatever it returns is what the caller receives for a 401.
     */
    interface ResponseInterceptors {
        @Throws(IOException::class)
        fun unAuthorisedInterceptor(chain: Interceptor.Chain, response: Response): Response
    }

    // Hands 401 responses to the globally registered interceptors, if any
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()

        var request = originalRequest.newBuilder().build()
        var response = chain.proceed(request)

        if (response.code() == HTTP_UNAUTHORISED) {
            response = if (ApiClient.interceptors != null) {
                ApiClient.interceptors?.let {
                    it.unAuthorisedInterceptor(chain, response)
                }!!
            } else {
                response
            }
        }
        return response
    }
}
