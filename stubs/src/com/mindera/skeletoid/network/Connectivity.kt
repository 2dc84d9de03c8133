// Stands in for Skeletoid's Connectivity (com.mindera.skeletoid.network), which no registry
// serves. The answer comes from Android's ConnectivityManager.
package com.mindera.skeletoid.network

import android.content.Context
import android.net.ConnectivityManager
import java.net.URI

object Connectivity {

    /**
     * [isConnected] answers at once from the network state (its callers wait for it on the main
     * thread), so the validation address is accepted but never contacted.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun updateConnectivityValidationAddress(address: URI) {
    }

    /**
     * True when the active network is connected.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
