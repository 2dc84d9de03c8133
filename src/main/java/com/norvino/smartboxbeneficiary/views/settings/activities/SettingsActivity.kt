/*
 * Settings screen with a push-notification switch and a manage-account row. `onCreate` sets the
 * layout, then the toolbar, then binds user input to `SettingsViewModel`, then observes its
 * LiveData, then sets the initial content. The switch starts from the system's
 * notification-enabled flag and is refreshed in `onResume` through the model. Toggle edits and
 * account clicks go to the model. Screen events come back through `onNavigationEvent`, which
 * handles opening app settings and web views, and reports every other event as unhandled.
 */
package com.norvino.smartboxbeneficiary.views.settings.activities

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isPushNotificationsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.routing.OpenAppSettingsCommand
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.settings.viewmodels.SettingsViewModel
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig

import io.reactivex.Observable

class SettingsActivity : BaseNorvinoBehaviourActivity<SettingsViewModel>() {

    override fun createViewModel(): SettingsViewModel {
        // Scoped to this activity, so the same model is returned after configuration changes.
        return ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory =
        ConnectivityBehaviourFactory(this, this::onNavigationEvent)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the init methods call `findViewById`.
        setContentView(R.layout.activity_settings)
        initToolbar()
        initClickListeners()
        initObservables()
        initContent()
    }

    private fun initContent() {
        val toggle: Switch = findViewById<Switch>(R.id.settings_push_notifications_toggle)
        // Reflects whether notifications are currently allowed for this app at the system level.
        toggle.isChecked = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
        // The whole push-notification row is shown or hidden according to the remote-config
        // feature flag.
        findViewById<RelativeLayout>(R.id.settings_push_notifications_container)
            .setVisibilityOrGone(FirebaseRemoteConfiguration.isPushNotificationsFeatureToggleEnabled)
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.settings_toolbar)
        setSupportActionBar(
            toolbar
        )
        supportActionBar?.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
    }

    private fun initClickListeners() {
        val manageAccountLayout: RelativeLayout = findViewById(R.id.settings_manage_account_container)
        val manageAccountClicks: Observable<Unit> =
            manageAccountLayout.clicksThrottle()
        val pushNotificationsToggle: Switch = findViewById(R.id.settings_push_notifications_toggle)
        // `checkedChanges` emits the current state on subscribe, and skipping it means no edit is
        // reported just for binding. Programmatic `isChecked` assignments, as in `initContent` and
        // the observer below, still fire change events on this stream.
        val pushNotificationsEdits: Observable<Boolean> =
            RxCompoundButton.checkedChanges(pushNotificationsToggle).skipInitialValue()
        model.bindClicks(
            manageAccountClicks,
            pushNotificationsEdits
        )
    }

    private fun initObservables() {
        // Null values are ignored, and otherwise the switch is set to the model's value.
        model.getNotificationsToggleLive().observe(this, Observer {
            Log.d("BaseActivity", "getNotificationsToggleLive($it)")

            it?.let {
                findViewById<Switch>(R.id.settings_push_notifications_toggle).isChecked = it
            }
        })
        // A connectivity value of true enables the account row, its text and its arrow together,
        // and false disables all three. Null is ignored.
        model.getConnectivityStateLive().observe(this, Observer {
            Log.d("BaseActivity", "getConnectivityStateLive($it)")

            it?.let {
                val isEnabled = it
                findViewById<RelativeLayout>(R.id.settings_manage_account_container).isEnabled =
                    isEnabled
                findViewById<TextView>(R.id.settings_user_account_text).isEnabled = isEnabled
                findViewById<ImageView>(R.id.settings_user_account_arrow).isEnabled = isEnabled
            }
        })
    }

    /**
     * Returns true for the app-settings and web-view events it opens here, and false for any other
     * event.
     */
    private fun onNavigationEvent(screenEvent: ScreenEvent): Boolean {
        var isNavigationHandled = true
        when (screenEvent) {
            ScreenEvent.GoToAppSettings -> openAppSettings()
            is ScreenEvent.GoToWebviewScreen -> openWebViewLinkAction(
                screenEvent.endpointConfig,
                screenEvent.screenName
            )
            else -> {
                // Any other event is reported as not handled here.
                isNavigationHandled = false
            }
        }

        return isNavigationHandled
    }

    private fun openAppSettings() {
        Log.d("BaseActivity", "openAppSettings")
        OpenAppSettingsCommand(this).navigate()
    }

    private fun openWebViewLinkAction(endpointConfig: WebviewConfig, screenName: String) {
        OpenWebViewActivityCommand(
            this,
            endpointConfig, screenName
        ).navigate()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the system flag on every resume, so a change made in system settings, for
        // example after `openAppSettings`, reaches the switch.
        model.updateNotificationsToggleLive(
            NotificationManagerCompat.from(
                applicationContext
            ).areNotificationsEnabled()
        )
    }
}
