/*
 * Reacts to the app moving between foreground and background by driving connectivity monitoring,
 * remote-config checks and tracking events. On ON_START it binds merlin and refreshes the remote
 * configuration, then dispatches the OS-version, update and maintenance checks. It also registers
 * connect and disconnect callbacks that dispatch HasConnectivity, and dispatches offline straight
 * away if no connection is reported. On ON_STOP it unbinds merlin, logs the background event and
 * clears the refresh subscription held in the shared CompositeDisposable.
 */
package com.norvino.smartboxbeneficiary.system

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.logApplicationOnBackgroundAction
import com.norvino.smartboxbeneficiary.extensions.logApplicationOpenedAction
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

object AppLifecycleListener : LifecycleObserver {

    private const val TAG = "AppLifecycleListener"

    /**
     * Holds the remote-config refresh subscription from ON_START until ON_STOP clears it; clear()
     * leaves the container usable for the next start.
     */
    private val disposable = CompositeDisposable()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {

        NorvinoApplication.merlin.bind()

        // The refresh runs on the io scheduler and its callback on the main thread. The callback
        // ignores both result and error, so the three checks are dispatched whether or not the
        // refresh succeeded.
        FirebaseRemoteConfiguration.refresh().subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { _, _ ->
            mainStore.dispatch(GlobalActions.CheckForOperatingSystemVersion)
            mainStore.dispatch(GlobalActions.CheckForUpdates)
            mainStore.dispatch(GlobalActions.CheckForMaintenanceMode)
        }
            .addTo(disposable)

        // Dispatches HasConnectivity(true) only when either merlinsBeard check reports a
        // connection at the time the callback runs.
        NorvinoApplication.merlin.registerConnectable {

            Log.d(
                TAG,
                "registerConnectable(${NorvinoApplication.merlinsBeard.isConnected() || NorvinoApplication.merlinsBeard.isConnectedToWifi()})"
                        + "isConnected(${NorvinoApplication.merlinsBeard.isConnected()})"
                        + "isConnectedToWifi(${NorvinoApplication.merlinsBeard.isConnectedToWifi()})"
            )
            if (NorvinoApplication.merlinsBeard.isConnected() || NorvinoApplication.merlinsBeard.isConnectedToWifi()) {
                mainStore.dispatch(GlobalActions.HasConnectivity(true))
            }
        }
        // Dispatches HasConnectivity(false) only when neither the general nor the wifi check
        // reports a connection.
        NorvinoApplication.merlin.registerDisconnectable {
            Log.d(
                TAG,
                "registerDisconnectable(${!NorvinoApplication.merlinsBeard.isConnected() && !NorvinoApplication.merlinsBeard.isConnectedToWifi()})"
                        + "isConnected(${NorvinoApplication.merlinsBeard.isConnected()})"
                        + "isConnectedToWifi(${NorvinoApplication.merlinsBeard.isConnectedToWifi()})"
            )
            if (!NorvinoApplication.merlinsBeard.isConnected() && !NorvinoApplication.merlinsBeard.isConnectedToWifi()) {
                mainStore.dispatch(GlobalActions.HasConnectivity(false))
            }
        }

        Log.d(
            TAG,
            "FromBackground(${!NorvinoApplication.merlinsBeard.isConnected() && !NorvinoApplication.merlinsBeard.isConnectedToWifi()})"
                    + "isConnected(${NorvinoApplication.merlinsBeard.isConnected()})"
                    + "isConnectedToWifi(${NorvinoApplication.merlinsBeard.isConnectedToWifi()})"
        )
        // Only the offline case is dispatched on start; becoming online is reported through the
        // connectable callback.
        if (!NorvinoApplication.merlinsBeard.isConnected() && !NorvinoApplication.merlinsBeard.isConnectedToWifi()) {
            mainStore.dispatch(GlobalActions.HasConnectivity(false))
        }

        TrackingManager.logApplicationOpenedAction()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // While unbound, merlin delivers no connect or disconnect callbacks until the next
        // ON_START binds it again.
        NorvinoApplication.merlin.unbind()

        TrackingManager.logApplicationOnBackgroundAction()

        // Clearing cancels a refresh still in flight, so its callback cannot dispatch checks after
        // the app has gone to the background.
        if (!disposable.isDisposed) {
            disposable.clear()
        }
    }
}
