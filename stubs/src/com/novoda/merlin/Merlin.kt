// Stands in for Merlin (com.novoda.merlin), which no registry serves. Network changes come from
// Android's ConnectivityManager; a network that comes up counts as connected once the endpoint
// (if one is set) answers with a response code the validator accepts.
package com.novoda.merlin

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class Merlin private constructor(
        context: Context,
        private val endpoint: Endpoint?,
        private val responseCodeValidator: ResponseCodeValidator
) {

    private val connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val mainHandler = Handler(Looper.getMainLooper())
    private val endpointChecks = Executors.newSingleThreadExecutor()
    private val connectables = CopyOnWriteArrayList<Connectable>()
    private val disconnectables = CopyOnWriteArrayList<Disconnectable>()
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Starts listening to network changes. Binding twice has no effect.
     */
    fun bind() {
        if (networkCallback != null) return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                endpointChecks.execute {
                    if (endpointAnswers()) {
                        mainHandler.post { connectables.forEach { it.onConnect() } }
                    }
                }
            }

            override fun onLost(network: Network) {
                mainHandler.post { disconnectables.forEach { it.onDisconnect() } }
            }
        }
        val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
        connectivityManager.registerNetworkCallback(request, callback)
        networkCallback = callback
    }

    /**
     * Stops listening and drops the registered callbacks; the next [bind] starts afresh.
     */
    fun unbind() {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        networkCallback = null
        connectables.clear()
        disconnectables.clear()
    }

    fun registerConnectable(connectable: Connectable) {
        connectables.add(connectable)
    }

    fun registerDisconnectable(disconnectable: Disconnectable) {
        disconnectables.add(disconnectable)
    }

    /**
     * Runs off the main thread. Without an endpoint the network alone counts; a request that gets
     * no answer counts as not connected.
     */
    private fun endpointAnswers(): Boolean {
        val url = endpoint?.url ?: return true
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            try {
                responseCodeValidator.isResponseCodeValid(connection.responseCode)
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            false
        }
    }

    class Builder {
        private var endpoint: Endpoint? = null
        private var responseCodeValidator = ResponseCodeValidator { it in 200..299 }

        fun withEndpoint(endpoint: Endpoint): Builder = apply { this.endpoint = endpoint }

        fun withResponseCodeValidator(validator: ResponseCodeValidator): Builder =
                apply { responseCodeValidator = validator }

        /**
         * Connect and disconnect callbacks are always delivered, so this only keeps the chain.
         */
        fun withAllCallbacks(): Builder = this

        fun build(context: Context): Merlin = Merlin(context, endpoint, responseCodeValidator)
    }

    private companion object {
        const val TIMEOUT_MILLIS = 5000
    }
}
