/*
 * An abstract activity base that subscribes to the shared action dispatcher while resumed and
 * reacts to each ScreenState it pushes. updateState tracks secure-mode changes and then, on the UI
 * thread, syncs a loading dialog and routes any pending error to showError. showError reports the
 * error and then shows either a toast or a blocking dialog; for the codes LP002 and AC002 it first
 * dispatches a single session recovery. Subscribing happens in onResume and ends in onPause, which
 * also hides the loading dialog.
 */
package com.norvino.beneficiary.booking.checkout.base

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import checkout.CheckoutRepository
import com.norvino.beneficiary.data.vouchers.legacy.errors.AppError
import com.norvino.beneficiary.data.vouchers.legacy.errors.NonFatalError
import com.norvino.beneficiary.data.vouchers.legacy.models.authentication.AuthenticationInfo
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.AuthenticationActions
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.GlobalActions
import com.norvino.beneficiary.data.vouchers.legacy.utils.CrashReporter
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import dialogs.LoadingDialogs
import events.SecureModeDisabled
import events.SecureModeEnabled
import formatting.StringFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import resources.R
import state.ScreenState
import store.StateHolder
import tracking.ScreenTracker

abstract class BaseStatefulActivity : BaseActivity(), StateHolder<ScreenState> {

    private companion object {
        fun checkoutOf(activity: BaseStatefulActivity): CheckoutRepository = activity.checkoutRepository

        /**
         * An error is shown only while isStarted is true. ClearError is dispatched before
         * showError so that the error is removed from state rather than staying there for later
         * updates.
         */
        fun onStateUpdate(activity: BaseStatefulActivity, state: ScreenState) {
            activity.setLoading(state.details.loading)

            val appError = state.details.error
            if (appError != null && activity.isStarted) {
                activity.dispatchAction(GlobalActions.ClearError)
                activity.showError(appError)
            }
        }

        /**
         * The dialog and button index are ignored. The reset runs as a coroutine in lifecycleScope
         * on the main dispatcher, so it is cancelled if the activity is destroyed first.
         */
        fun onErrorConfirmed(activity: BaseStatefulActivity, di: DialogInterface, i: Int) {
            activity.lifecycleScope.launch(Dispatchers.Main) {
                checkoutOf(activity).reset()
            }
        }

        fun onErrorDismissed(activity: BaseStatefulActivity, di: DialogInterface, i: Int) {
            activity.onDialogDismissed()
        }
    }

    private val isSecureScreen: Boolean

    private val screenTracker: ScreenTracker by inject()

    private val authActions: AuthenticationActions by inject()

    private val checkoutRepository: CheckoutRepository by inject()

    private var lastMessage = ""

    private var loadingDialog: AlertDialog? = null

    private var lastState: ScreenState? = null

    init {
        isSecureScreen = initSecure()
    }

    private fun subscribeState() {
        Logger.log("BaseActivity", "subscribeState($this)")
        actionDispatcher.subscribe(this)
    }

    private fun unsubscribeState() {
        Logger.log("BaseActivity", "unsubscribeState post($this)")
        actionDispatcher.unsubscribe(this)
    }

    private fun Context.showToast(message: CharSequence): Toast =
        Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
            show()
        }

    override fun updateState(state: ScreenState) {
        Logger.log("BaseActivity", "ReceivedNewState ${state.details.error}")

        // A tracking event fires only on a change between two received states, so the first state
        // never emits one. For example, secure going from false to true tracks SecureModeEnabled.
        if (lastState?.details?.secure != null) {
            if (lastState?.details?.secure != state.details.secure) {
                if (state.details.secure) {
                    screenTracker.track(SecureModeEnabled)
                } else {
                    screenTracker.track(SecureModeDisabled)
                }
            }
        }

        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread. lastState is assigned immediately, even if the posted block has not run yet.
        runOnUiThread {
            onStateUpdate(this, state)
        }

        lastState = state
    }

    open fun showError(error: AppError) {
        // The same formatted message is used for the crash report, the toast and both dialogs.
        val message = StringFormatter.format(error.message(this), "brand", "Acme")

        CrashReporter.record(
            NonFatalError(
                kind = error.kind,
                code = error.code.toString(),
                title = StringFormatter.format(getString(error.titleRes), "brand", "Acme"),
                message = message,
                extra = error.extra,
            )
        )

        if (error.kind == AppError.Kind.HTTP) {
            showToast(message)
        } else if (error.code != "LP002" && error.code != "AC002") {
            // retryable is true only when the button label is the retry string.
            retryable = error.buttonTextRes == R.string.retry

            // Loading is ended both locally and in state, so no loading dialog stays over the
            // error dialog.
            setLoading(false)
            dispatchAction(GlobalActions.LoadingEnd)

            showDialog(
                this,
                getString(error.titleRes),
                message,
                getString(error.buttonTextRes),
                null,
                cancelable = false,
                positiveButtonClickListener = { di, i -> onErrorDismissed(this, di, i) },
                dismissOnClick = false
            )
        } else if (!actionDispatcher.state.authentication.isRecovered) {
            // Authentication errors: try to recover the session once before showing a dialog
            dispatchAction(
                AuthenticationActions.AuthenticationRecover(
                    AuthenticationInfo.localAuthenticationInfo
                )
            )
        } else {
            // Clearing the recovered flag means the next LP002 or AC002 error tries recovery
            // again. A second failure after a recovery lands here and shows the dialog whose
            // button resets checkout.
            dispatchAction(AuthenticationActions.ClearAuthenticationRecovered)

            setLoading(false)
            dispatchAction(GlobalActions.LoadingEnd)

            showDialog(
                this,
                getString(error.titleRes),
                message,
                getString(error.buttonTextRes),
                null,
                cancelable = false,
                positiveButtonClickListener = { di, i -> onErrorConfirmed(this, di, i) },
                dismissOnClick = false
            )
        }
    }

    /**
     * The dialog is created lazily and reused while it is shown. Hiding it drops the reference, so
     * the next show builds a new one.
     */
    protected fun setLoading(show: Boolean) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialogs.create(
                    this, getString(R.string.loading_message)
                )
            }
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    private var retryable = false

    open fun onDialogDismissed() {
    }

    /**
     * Always returns false, so isSecureScreen is false for every subclass.
     */
    private fun initSecure() = false

    override fun onPause() {
        // The loading dialog is hidden before unsubscribing, because no further state will arrive
        // to clear it while the activity is paused.
        setLoading(false)
        unsubscribeState()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        subscribeState()
    }
}
