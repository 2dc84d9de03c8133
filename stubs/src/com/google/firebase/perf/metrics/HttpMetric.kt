// Stands in for Firebase Performance Monitoring's HttpMetric (com.google.firebase.perf.metrics), which
// goes with the FirebasePerformance stand-in.
package com.google.firebase.perf.metrics

import android.os.SystemClock
import android.util.Log
import java.net.URL

/**
 * Collects one HTTP call's figures and writes them to the device log on [stop].
 */
class HttpMetric internal constructor(private val url: URL, private val httpMethod: String) {

    private val attributes = linkedMapOf<String, String>()
    private var startMillis = 0L
    private var requestPayloadSize = 0L
    private var responsePayloadSize = 0L
    private var responseCode = 0
    private var responseContentType: String? = null

    fun start() {
        startMillis = SystemClock.elapsedRealtime()
    }

    /**
     * Keeps any name and value, however many; Firebase Performance ignores attributes past its
     * per-metric count and length limits.
     */
    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun setRequestPayloadSize(bytes: Long) {
        requestPayloadSize = bytes
    }

    fun setResponseContentType(contentType: String?) {
        responseContentType = contentType
    }

    fun setHttpResponseCode(responseCode: Int) {
        this.responseCode = responseCode
    }

    fun setResponsePayloadSize(bytes: Long) {
        responsePayloadSize = bytes
    }

    fun stop() {
        Log.d(
                "FirebasePerformance",
                "$httpMethod $url -> $responseCode $responseContentType, sent $requestPayloadSize B, " +
                        "received $responsePayloadSize B, ${SystemClock.elapsedRealtime() - startMillis} ms, $attributes"
        )
    }
}
