/*
 * Ties each screen to the global store: it subscribes in onResume and unsubscribes in onPause, so
 * only resumed activities receive states. Each incoming state drives the loading dialog, logs
 * connection changes against the previously stored state, and passes any pending error to
 * showError. showError picks a toast, a dialog whose yes action subclasses override, or an
 * authentication recovery or logout path. When the application flag says the system recreated the
 * process, onCreate restarts from the splash.
 */
package com.norvino.smartboxbeneficiary.views.base.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.errors.NonFatalError
import com.norvino.smartboxbeneficiary.extensions.logNonFatalError
import com.norvino.smartboxbeneficiary.extensions.logConnectedEvent
import com.norvino.smartboxbeneficiary.extensions.logDisconnectedEvent
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.routing.routes.OpenSplashCommand
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils

import tw.geothings.rekotlin.StoreSubscriber

abstract class BaseStatefulActivity : BaseActivity(), StoreSubscriber<NorvinoState> {
    private var progressBar: AlertDialog? = null

    /**
     * Becomes true only when the shown error dialog's yes button is the retry string, so
     * subclasses can read it inside yesButtonListener.
     */
    protected var shouldRetry = false

    /**
     * Null until the first delivery; kept so the next state's connection status can be compared
     * with it.
     */
    protected var state: NorvinoState? = null

    private var lastBackPressed: String = ""

    /**
     * Read once when the activity object is constructed, not again in onCreate.
     */
    var rebooted = hasApplicationBeenDestroyedAndRecreatedBySystem()

    fun closeApp() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("shouldFinish", true)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appRestoredBySystemAfterBeingDestroyed = hasApplicationBeenDestroyedAndRecreatedBySystem()
        if (appRestoredBySystemAfterBeingDestroyed) {
            val intent = intent

            // The system restored this activity after the app was destroyed, so the app is
            // restarted from the splash, keeping any deep link of the current intent
            val deepLinkInfo = DeepLinkInfo.getDeepLinkInfo(intent)
            OpenSplashCommand(this, deepLinkInfo).navigate()
        }
    }

    override fun onResume() {
        super.onResume()
        subscribeState()
    }

    override fun onPause() {
        // The dialog is dismissed before unsubscribing, since no later state would reach this
        // activity to hide it.
        toggleLoadingDialog(false)
        unsubscribeState()
        super.onPause()
    }

    private fun subscribeState() {
        Log.d("BaseActivity", "subscribeState($this)")
        mainStore.subscribe(this)
    }

    private fun unsubscribeState() {
        Log.d("BaseActivity", "unsubscribeState post($this)")
        mainStore.unsubscribe(this)
    }

    @WorkerThread
    override fun newState(state: NorvinoState) {
        Log.d("BaseActivity", "ReceivedNewState ${state.global.error}")

        // The first state has no predecessor, so no connection event is logged for it.
        if (this.state?.global != null) {
            // Track changes of the connection status
            if (this.state?.global?.isConnected != state.global.isConnected) {
                if (state.global.isConnected) {
                    TrackingManager.logConnectedEvent()
                } else {
                    TrackingManager.logDisconnectedEvent()
                }
            }
        }

        // newState is marked as running off the main thread, so the dialog and error display are
        // posted to the UI thread.
        runOnUiThread {
            toggleLoadingDialog(state.global.isLoading)

            state.global.error?.let {
                // ClearError is dispatched before the error is shown, so the resulting state no
                // longer carries it and the same error is not shown twice.
                if (isActive) {
                    mainStore dispatch GlobalActions.ClearError
                    showError(it)
                }
            }
        }

        // Stored after the UI work is posted, so the comparison above always uses the state from
        // the previous call.
        this.state = state
    }

    @MainThread
    open fun showError(error: AppError) {
        val message = error.getLocalizedMessage(this)
        NonFatalError(error.type, error.code.toString(), getString(error.title).replacePlaceholders(), message.replacePlaceholders(), error.other).logNonFatalError()
        // HTTP errors get only a short toast and skip the dialog and loading cleanup below.
        if (error.type == AppError.Type.HTTP) {
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        // Codes other than LP002 and AC002 end loading in both the dialog and the store, then show
        // the error with yesButtonListener as its action.
        if (error.code != "LP002" && error.code != "AC002") {
            shouldRetry = error.yesButton == R.string.retry
            toggleLoadingDialog(false)
            mainStore.dispatch(GlobalActions.LoadingEnd)
            showMessage(getString(error.title), message, getString(error.yesButton), null, false, {
                _, _ -> yesButtonListener()
            }, null)
        } else {
            // For LP002 or AC002, the first occurrence dispatches a recovery with the locally
            // stored credentials; if one arrives after recovery, the flag is cleared and the
            // dialog's yes action logs out.
            if (!mainStore.state.authentication.authenticationRecovered) {
                mainStore dispatch AuthenticationActions.AuthenticationRecover(userCredentials = AuthenticationInfo.getLocalAuthenticationInfo())
            } else {

                mainStore dispatch AuthenticationActions.ClearAuthenticationRecovered
                toggleLoadingDialog(false)
                mainStore.dispatch(GlobalActions.LoadingEnd)
                showMessage(getString(error.title), message, getString(error.yesButton), null, false, {
                    _, _ -> mainStore dispatch AuthenticationActions.logout()
                }, null)
            }


        }
    }

    /**
     * An existing dialog is reused while loading; hiding it also nulls the reference, so the next
     * show builds a new one.
     */
    protected fun toggleLoadingDialog(isLoading: Boolean) {
        if (isLoading) {
            if (progressBar == null)
                progressBar = Utils.showProgressDialog(this, getString(R.string.loading_message))
            progressBar?.show()
        } else {
            progressBar?.dismiss()
            progressBar = null
        }
    }

    /**
     * Does nothing by default; called when the yes button of a general error dialog is pressed.
     */
    open fun yesButtonListener(): Unit {}

    private fun hasApplicationBeenDestroyedAndRecreatedBySystem(): Boolean {
        return NorvinoApplication.appRestoredBySystemAfterBeingDestroyed
    }
}
