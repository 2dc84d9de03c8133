// Stands in for Firebase Performance Monitoring's FirebasePerformance (com.google.firebase.perf): the
// served firebase-perf needs an initialised FirebaseApp and Google's servers. Nothing is sent: each
// HTTP metric goes to the device log when stopped.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.HttpMetric
import java.net.URL

class FirebasePerformance private constructor() {

    /**
     * The HTTP methods a metric can be recorded for.
     */
    object HttpMethod {
        const val GET = "GET"
        const val PUT = "PUT"
        const val POST = "POST"
        const val DELETE = "DELETE"
        const val HEAD = "HEAD"
        const val PATCH = "PATCH"
        const val OPTIONS = "OPTIONS"
        const val TRACE = "TRACE"
        const val CONNECT = "CONNECT"
    }

    fun newHttpMetric(url: URL, httpMethod: String): HttpMetric = HttpMetric(url, httpMethod)

    companion object {
        private val shared: FirebasePerformance by lazy { FirebasePerformance() }

        @JvmStatic
        fun getInstance(): FirebasePerformance = shared
    }
}
