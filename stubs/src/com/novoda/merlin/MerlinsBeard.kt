// Stands in for Merlin's MerlinsBeard (com.novoda.merlin), which no registry serves. It reads
// the active network from Android's ConnectivityManager.
package com.novoda.merlin

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
class MerlinsBeard private constructor(private val connectivityManager: ConnectivityManager) {

    fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    fun isConnectedToWifi(): Boolean =
            connectivityManager.activeNetworkInfo?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    class Builder {
        fun build(context: Context): MerlinsBeard =
                MerlinsBeard(context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    }
}
