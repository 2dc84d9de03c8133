/*
 * Times each HTTP call as a Firebase Performance metric tagged with URL, method, generalized path,
 * payload sizes, content type and status code; the metric starts before the request moves on down
 * the chain and stops once the response returns.
 */
package com.norvino.smartboxbeneficiary.api.infrastructure.Interceptor

import com.google.firebase.perf.FirebasePerformance
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class FirebasePerformanceInterceptor : Interceptor{
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Methods not listed here fall through to TRACE and are reported under
        // that method.
        val firebaseHttpMetric = FirebasePerformance.getInstance().newHttpMetric(
            request.url().url(),
            when(request.method()){
                "GET"     -> FirebasePerformance.HttpMethod.GET
                "POST"    -> FirebasePerformance.HttpMethod.POST
                "PUT"     -> FirebasePerformance.HttpMethod.PUT
                "PATCH"   -> FirebasePerformance.HttpMethod.PATCH
                "CONNECT" -> FirebasePerformance.HttpMethod.CONNECT
                "HEAD"    -> FirebasePerformance.HttpMethod.HEAD
                "OPTIONS" -> FirebasePerformance.HttpMethod.OPTIONS
                "DELETE"  -> FirebasePerformance.HttpMethod.DELETE
                else      -> FirebasePerformance.HttpMethod.TRACE
            }
        )
        // Started before proceed so the recorded duration covers the downstream interceptors and
        // the network round trip.
        firebaseHttpMetric.start()
        // Add attribute
        val path = generalizePath(request.url().encodedPath())
        // The generalized path, not the raw one, is stored so that calls differing only in a
        // numeric ID share one attribute value.
        firebaseHttpMetric.putAttribute("Path", path)

        // Request payload size
        firebaseHttpMetric.setRequestPayloadSize(request.body()?.contentLength() ?: 0)

        // Execute request
        val response = chain.proceed(request)

        //Complete firebase
        firebaseHttpMetric.setResponseContentType(response.header("Content-Type"))
        firebaseHttpMetric.setHttpResponseCode(response.code())

        // Response payload size
        firebaseHttpMetric.setResponsePayloadSize(response.body()?.contentLength() ?: 0)

        firebaseHttpMetric.stop()

        return response
    }

    // Replaces numeric path segments with "/*" so that metrics are grouped per endpoint
    private fun generalizePath(path: String): String{


        Regex("(\\/\\d+(?=\\/|$))").replace(path, "/*").apply {

            return this
        }
    }
}
