/*
 * Checks network connectivity and shows a blocking alert for offline users who are not logged in.
 * checkConnection asks the connectivity library, logs a tracking event and maps the result to
 * ConnectionState. showInternetConnectionDialog takes such a state and shows a non-cancelable
 * dialog only for DISCONNECTED with no logged-in user. Both read login status from mainStore,
 * through different properties.
 */
package com.norvino.smartboxbeneficiary.system

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.mindera.skeletoid.network.Connectivity
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import com.norvino.smartboxbeneficiary.extensions.logAlertPresentedAction
import com.norvino.smartboxbeneficiary.extensions.logConnectedEvent
import com.norvino.smartboxbeneficiary.extensions.logDisconnectedEvent
import com.norvino.smartboxbeneficiary.state.states.AuthenticationState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import java.net.URI

object InternetManager {

    fun showInternetConnectionDialog(
        context: Context,
        state: ConnectionState,
        onInternetDisconnected: () -> Unit = {}
    ) {

        val isLoggedIn = mainStore.state.authentication.status == AuthenticationState.Status.LOGGED_IN

        // Since checkConnection reports logged-in users as CONNECTED, this login check also covers
        // states passed in from elsewhere.
        if (state == ConnectionState.DISCONNECTED && !isLoggedIn) {

            val builder = AlertDialog.Builder(context)
                .setTitle(R.string.network_availability_title)
                .setMessage(R.string.network_availability_message)
                .setPositiveButton(context.getString(R.string.ok), { dialog, _ ->
                    TrackingManager.logAlertPresentedAction(
                        context.getString(R.string.network_availability_title),
                        context.getString(R.string.network_availability_message),
                        context.getString(R.string.ok)
                    )
                    // The OK button is the only way to close the dialog: it logs the alert, runs
                    // the caller's callback, then dismisses.
                    onInternetDisconnected()
                    dialog.dismiss()
                })
                .setCancelable(false)

            builder.show()
        }
    }

    fun checkConnection(context: Context): ConnectionState {
        val uri = URI.create("https://www.connectivity-check.example")
        // The validation address is set again on every call, before isConnected, so the check that
        // follows uses it.
        Connectivity.updateConnectivityValidationAddress(uri);

        val isConnected = Connectivity.isConnected(context)
         return if (isConnected) {
            TrackingManager.logConnectedEvent()
            ConnectionState.CONNECTED
        } else if (!isConnected && mainStore.state.isLoggedIn){   // Logged-in users are still reported as connected
            // A disconnect event is still tracked even though CONNECTED is returned.
            TrackingManager.logDisconnectedEvent()
            ConnectionState.CONNECTED
        } else {
            TrackingManager.logDisconnectedEvent()
            ConnectionState.DISCONNECTED
        }
    }

    enum class ConnectionState { DISCONNECTED, CONNECTED }
}
