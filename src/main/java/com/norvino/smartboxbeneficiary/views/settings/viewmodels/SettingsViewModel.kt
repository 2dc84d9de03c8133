/*
 * Backs the settings screen by turning two view click streams into navigation: a settings tap
 * opens the settings web page, and a push-notification toggle tap opens the system app settings.
 * The notifications-enabled flag is read from the system when the view model is built. The view
 * then keeps it current through updateNotificationsToggleLive, and bindClicks compares each toggle
 * tap against it. The view must call bindClicks before any click is handled. Connectivity state
 * comes from the behaviour registered in init.
 */
package com.norvino.smartboxbeneficiary.views.settings.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData

import com.norvino.smartboxbeneficiary.extensions.logPushNotificationToggleTapSettings
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class SettingsViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {
    companion object {
        const val TAG = "SettingsViewModel"
        /**
         * Integer tags placed in Pair.first by bindClicks so that one subscriber can tell the
         * merged sources apart.
         */
        const val SETTINGS_CLICK = 0
        const val PUSH_NOTIFICATIONS_TOGGLE_CLICK = 1
    }

    /**
     * Last known system notification state, exposed to the view and used as the baseline for
     * toggle taps.
     */
    private val notificationsToggleLiveEvent = SingleLiveEvent<Boolean>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    /**
     * Kept so that a later bindClicks call can drop the earlier subscription instead of stacking a
     * second one.
     */
    private var clickDisposable: Disposable? = null

    init {
        addBehaviour(connectivityBehaviour)
        val isNotificationsEnabled = NotificationManagerCompat
                .from(application.applicationContext)
                .areNotificationsEnabled()
        // Seeded right away so the first toggle tap has a value to compare against.
        notificationsToggleLiveEvent.value = isNotificationsEnabled
    }

    /**
     * Nothing is stored or restored here, because the toggle state is read again from the system
     * whenever the view model is built.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")
        super.updateState(newState)
    }

    /**
     * Each call replaces the previous subscription. The int tag lets settings clicks and toggle taps share
     * one subscriber.
     */
    fun bindClicks(settingsClick: Observable<Unit>,
                   pushNotificationsToggleClick: Observable<Boolean>) {
        // Because addTo needs a CompositeDisposable, remove also disposes the old subscription, so
        // only the newest streams deliver events.
        clickDisposable?.let { disposables.remove(it) }
        clickDisposable = Observable
                .merge(settingsClick.map {
                    Log.v(TAG, "bindClicks Settings clicked $it")
                    // Settings clicks carry no value, and the false in the pair is never read for
                    // this tag.
                    Pair(SETTINGS_CLICK, false)
                }, pushNotificationsToggleClick.map {
                    Log.v(TAG, "bindClicks Push Toggle clicked $it")
                    Pair(PUSH_NOTIFICATIONS_TOGGLE_CLICK, it)
                })
                .subscribe({ event ->
                    if (event != null) {
                        Log.v(TAG, "bindClicks Push Toggle clicked after throttle")
                        when (event.first) {
                            SETTINGS_CLICK -> { //Settings
                                Log.d(TAG, "bindClicks(SETTINGS_CLICK)")
                                val settingsEndpoint = WebviewEndpointProvider.getEndpoint(WebviewEndpointProvider.EndpointInfo.SETTINGS)
                                // The endpoint's authentication flag is passed through unchanged,
                                // so the web screen knows whether it needs credentials.
                                val webviewConfig = WebviewConfig(settingsEndpoint.url, settingsEndpoint.needsAuthentication)
                                openWebViewLinkAction(webviewConfig, "SettingsWeb")
                            }
                            PUSH_NOTIFICATIONS_TOGGLE_CLICK -> { //Toggle Push Notifications
                                val notificationsToggleValue = notificationsToggleLiveEvent.value
                                Log.d(TAG, "bindClicks(PUSH_NOTIFICATIONS_TOGGLE_CLICK) event.second(${event.second}) notificationsToggleLive.value(${notificationsToggleValue})")
                                // The app cannot switch notifications itself, so it only reacts to
                                // a real change. For example, if the stored value is true and the
                                // user flips the toggle to false, the values differ, the tap is
                                // tracked and app settings open. A tap equal to the stored value
                                // does nothing.
                                if(event.second != notificationsToggleValue) {
                                    TrackingManager.logPushNotificationToggleTapSettings()
                                    goToAppSettings()
                                }
                            }
                            else -> {
                                Log.d(TAG, "Unknown event in merge settings and push notifications toggle")
                            }
                        }
                    }
                }, { error ->
                    Log.v(TAG, "There was an error in merge of SETTINGS_CLICK and PUSH_NOTIFICATIONS_TOGGLE_CLICK", error)
                }).addTo(disposables)
    }

    private fun openWebViewLinkAction(config: WebviewConfig, screenName: String) {
        navigationBehaviour.goToScreen(ScreenEvent.GoToWebviewScreen(config, screenName))
    }

    private fun goToAppSettings() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToAppSettings)
    }

    fun updateNotificationsToggleLive(areNotificationsEnabled: Boolean) {
        Log.d(TAG, "updateNotificationsToggleLive($areNotificationsEnabled)")
        // Setting the value notifies observers and updates the baseline used by the next toggle
        // comparison.
        notificationsToggleLiveEvent.value = areNotificationsEnabled
    }

    fun getNotificationsToggleLive(): LiveData<Boolean> {
        return notificationsToggleLiveEvent
    }

    fun getConnectivityStateLive(): LiveData<Boolean> = connectivityBehaviour.connectivityState
}
