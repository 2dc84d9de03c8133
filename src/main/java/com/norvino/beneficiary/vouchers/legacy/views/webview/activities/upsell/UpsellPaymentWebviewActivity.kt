/*
 * Hosts a payment web page in a WebViewFragment and surrounds it with a countdown, a progress bar
 * and a loading animation. The activity's intent supplies the web config, the activity id and the
 * booking, and the last two go into the UpsellPaymentViewModel. Web page callbacks (URL events,
 * progress, back presses) are forwarded to the view model. The activity then observes the view
 * model's LiveData streams to update views. Payment states drive the countdown colours, vibration
 * and the timeout dialog, and back-navigation events either step back in the WebView or ask
 * whether to leave.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities.upsell

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.norvino.smartboxbeneficiary.extensions.views.clicks as getButtonState
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.Activity as BoxActivity
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.webview.fragments.WebViewFragment
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.widget.LoadingView

import eventhandlers.BackPressHandler
import eventhandlers.DefaultBackPressHandler

import listeners.WebViewListener

import payment.PaymentState

import viewmodels.UpsellPaymentViewModel

import events.UiEvent

import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory

import com.norvino.smartboxbeneficiary.R

import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder

class UpsellPaymentWebviewActivity : BaseNorvinoBehaviourActivity<UpsellPaymentViewModel>(), WebViewListener {
    companion object {
        const val WEBCONFIG_EXTRA = "UpsellPaymentWebviewActivity.WEBCONFIG_EXTRA"
        const val UPSELL_PAYMENT_WEBVIEW_TAG = "UpsellPaymentWebviewActivity.UPSELL_PAYMENT_WEBVIEW_TAG"
    }
    /**
     * Holds the colour resource id last applied to the countdown text. It is the start colour of
     * the next animation and lets unchanged colours be skipped; it matches the non-urgent colour,
     * so a first non-urgent state animates nothing.
     */
    private var textColor: Int = R.color.colorNeutralPlus
    /**
     * Holds the background colour resource id last applied to the countdown, used the same way as
     * textColor.
     */
    private var backgroundColor: Int = android.R.color.white
    private var loadingStarted = false
    /**
     * The extra is read only when config is first accessed, and requireNotNull throws
     * IllegalArgumentException if it is absent.
     */
    private val webviewConfigLazy = lazy {
        requireNotNull(
            intent.getParcelableExtra<WebviewConfig>(WEBCONFIG_EXTRA)
        ) { "missing $WEBCONFIG_EXTRA" }
    }

    fun onReloadRequested() {
        model.reload()
    }

    override fun createViewModel(): UpsellPaymentViewModel {
        // Both extras are required and are read on every call, so a missing one throws before the
        // view model is obtained; the factory lambda runs only when the provider has no stored
        // instance.
        val fullActivityId = intent.getParcelableExtra<FullActivityId>("WebviewActivity.FULL_ACTIVITY_ID")
            ?: throw IllegalArgumentException("missing WebviewActivity.FULL_ACTIVITY_ID")
        val booking = intent.getParcelableExtra<CurrentActivityBooking>("WebviewActivity.CURRENT_ACTIVITY_BOOKING")
            ?: throw IllegalArgumentException("missing WebviewActivity.CURRENT_ACTIVITY_BOOKING")
        return ViewModelProviders.of(
            this,
            BaseViewModelFactory {
                UpsellPaymentViewModel(application, fullActivityId, booking)
            }
        ).get(UpsellPaymentViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set first, because the later steps look up views by id; observers are
        // attached last, once the buttons are bound.
        super.onCreate(savedInstanceState)
        setLayout()
        attachWebViewFragment()
        bindButtons()
        observeViewModel()
    }

    fun bindButtons() {
        // getButtonState is the aliased clicks extension; its result for the back arrow is handed
        // to the view model.
        model.setBackwardButton(
            findViewById<ImageView>(R.id.activity_webview_payment_upsell_button_backward).getButtonState()
        )
    }

    override fun onUrlEvent(closeCause: UrlEvent, url: String) {
        // Only a redirect starts the loading animation, but every URL event is still passed to the
        // view model with its URL.
        when (closeCause) {
            UrlEvent.REDIRECT_URL -> toggleLoading()
            else -> {}
        }
        model.onCloseRequested(closeCause, url)
    }

    override fun onBackPressed() {
        // System back goes to the view model as BACK_PRESS with an empty URL instead of calling
        // super, so it does not finish the activity directly.
        model.onCloseRequested(UrlEvent.BACK_PRESS, "")
    }

    fun observeViewModel() {
        model.backNavigationEvents.observe(this, ::onBackNavigation)
        model.paymentStates.observe(this, ::handlePaymentState)
        // The screen's own updateProgress(Int?) shows it: the listener's updateProgress(Int) sets it
        model.progress.observe(this) { updateProgress(it as Int?) }
        model.boxUpdates.observe(this, ::onBoxChanged)
        model.activityUpdates.observe(this, ::onActivityChanged)
    }

    /**
     * The loading view is hidden for every UI event; only Close finishes the activity and reports
     * the event as handled by returning true.
     */
    override fun getBehaviourFactory(): BackPressHandler =
            DefaultBackPressHandler(this) { event: UiEvent ->
                hideLoadingView()
                when (event) {
                    is UiEvent.Close -> {
                        finishFromEvent()
                        true
                    }
                    else -> false
                }
            }

    fun setLayout() {
        setContentView(R.layout.activity_webview_payment_upsell)
    }

    fun attachWebViewFragment() {
        // After recreation, the fragment manager may already hold the fragment under this tag, so
        // the lookup reuses it. In that case config is never read, and the isAdded check avoids a
        // second replace.
        val fragment: Fragment =
            supportFragmentManager.findFragmentByTag(UPSELL_PAYMENT_WEBVIEW_TAG)
                ?: WebViewFragment.newInstance(config)
        if (!fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .replace(
                    findViewById<FrameLayout>(
                        R.id.activity_webview_payment_upsell_webview_container
                    ).id,
                    fragment,
                    UPSELL_PAYMENT_WEBVIEW_TAG,
                )
                .commit()
        }
    }

    /**
     * Each call starts the loading animations; the first call also sets loadingStarted.
     */
    fun toggleLoading() {
        if (loadingStarted.not()) {
            loadingStarted = true
            findViewById<LoadingView>(
                R.id.activity_webview_payment_upsell_loading_container
            ).startAnimations()
        } else {
            findViewById<LoadingView>(
                R.id.activity_webview_payment_upsell_loading_container
            ).startAnimations()
        }
    }

    override fun onDestroy() {
        // Clears the loading view once the activity is being destroyed.
        super.onDestroy()
        clearLoading()
    }

    fun clearLoading() {
        findViewById<LoadingView>(
            R.id.activity_webview_payment_upsell_loading_container
        ).clear()
    }

    fun hideLoadingView() {
        findViewById<LoadingView>(
            R.id.activity_webview_payment_upsell_loading_container
        ).apply {
            stopAnimations()
            visibility = View.GONE
        }
    }

    private fun onBoxChanged(box: Box?) {}
    private fun onActivityChanged(activity: BoxActivity?) {}
    override fun setLoading(isLoading: Boolean) {}
    fun onVisibilityChanged(isVisible: Boolean) {}

    override fun updateProgress(progress: Int) = model.setProgress(progress)

    // The payment page has no forward button, and its backward button stays on: with no page to go
    // back to, it asks whether to leave the payment.
    override fun setBackEnabled(enabled: Boolean) {}

    override fun setForwardEnabled(enabled: Boolean) {}

    private fun onBackNavigation(unit: Unit) {
        // The WebView is looked up by id in the hosted fragment's layout. If it has history, one
        // page is popped; otherwise the leave dialog is shown.
        if (findViewById<WebView>(R.id.webview_id).canGoBack()) {
            findViewById<WebView>(R.id.webview_id).goBack()
        } else {
            showLeaveDialog()
        }
    }

    private fun handlePaymentState(state: PaymentState?) {
        // Pending uses the urgency carried by the state, Failure always shows the urgent colours
        // and vibrates, Timeout opens the timeout dialog, and null or other states change nothing.
        when (state) {
            is PaymentState.Pending -> updateCountdown(state.remainingMillis, urgent = state.isUrgent)
            is PaymentState.Failure -> {
                updateCountdown(state.remainingMillis, urgent = true)
                vibrate()
            }
            is PaymentState.Timeout -> showTimeoutDialog()
            else -> {}
        }
    }

    private fun updateProgress(progress: Int?) {
        // A null progress is ignored. At 100 the bar is hidden but still set, so 40 shows the bar
        // at 40 and 100 hides it.
        progress?.let {
            findViewById<ProgressBar>(R.id.activity_webview_payment_upsell_progress_bar_id)
                .setVisible(it != 100)
            findViewById<ProgressBar>(R.id.activity_webview_payment_upsell_progress_bar_id).progress =
                it
        }
    }

    private fun updateCountdown(remaining: Long, urgent: Boolean) {
        // Urgent states switch to the error colours and other states return to the neutral ones;
        // repeated states with the same urgency start no new animation, since the setters skip
        // unchanged resources.
        when (urgent) {
            true -> {
                setCountdownTextColor(R.color.colorErrorPlus1)
                setCountdownBackground(R.color.upsell_payment_timeout_error)
            }
            false -> {
                setCountdownTextColor(R.color.colorNeutralPlus)
                setCountdownBackground(android.R.color.white)
            }
        }
        val countdownText: String = buildCountdownText(remaining)
        findViewById<TextView>(
            R.id.activity_webview_payment_upsell_webview_countdown_display
        ).apply {
            text = countdownText
        }
    }

    private fun showLeaveDialog() {
        // The positive (continue) button only cancels the dialog and keeps the payment page. The
        // negative (leave) button dismisses it and asks the view model to leave the payment.
        showMessage(
            R.string.payment_incomplete_error_title,
            R.string.payment_incomplete_error_dialog,
            { dialog, btn ->
                when (btn) {
                    DialogInterface.BUTTON_POSITIVE -> dialog.cancel()
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                        model.leavePayment()
                    }
                }
            },
            R.string.continue_button,
            R.string.upsell_cancellation_dialog_leave_button
        )
    }

    private fun showTimeoutDialog() {
        // The timeout dialog offers a single button, which dismisses the dialog and leaves the
        // payment.
        showMessage(
            getString(R.string.ogone_time_out_error_dialog_title),
            getString(R.string.ogone_time_out_error_dialog),
            getString(R.string.ogone_time_out_error_dialog_button),
            null,
            false,
            { dialog, button ->
                when (button) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        model.leavePayment()
                    }
                }
            },
            null
        )
    }

    private fun setCountdownBackground(color: Int) {
        // Compares resource ids, not resolved colours. The new id is stored right after the
        // animation starts, so a later change animates from this target, not from the colour
        // currently on screen.
        if (color != backgroundColor) {
            animateColorResource(backgroundColor, color) {
                findViewById<TextView>(
                    R.id.activity_webview_payment_upsell_webview_countdown_display
                ).setBackgroundColor(it)
            }
            backgroundColor = color
        }
    }
    private fun setCountdownTextColor(color: Int) {
        if (color != textColor) {
            animateColorResource(textColor, color) {
                findViewById<TextView>(
                    R.id.activity_webview_payment_upsell_webview_countdown_display
                ).setTextColor(it)
            }
            textColor = color
        }
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A 500 ms one-shot vibration; API 26 and above need a VibrationEffect, while older
            // versions take the duration directly.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            //deprecated in API 26
            vibrator.vibrate(500)
        }
    }

    /**
     * Delegates to webviewConfigLazy, so the intent extra is parsed once, on first use.
     */
    private val config by webviewConfigLazy

    private fun finishFromEvent() {
        finish()
    }

    private fun animateColor(startColor: Int, endColor: Int, updateAnim: (color: Int) -> Unit) {
        // ArgbEvaluator blends each colour channel separately over 250 ms, and each frame's
        // animated value is a colour int handed to updateAnim.
        ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor).run {
            duration = 250
            addUpdateListener { animator -> onColorAnimationUpdate(updateAnim, animator) }
            start()
        }
    }

    private fun onColorAnimationUpdate(updateAnim: (Int) -> Unit, animator: ValueAnimator) {
        updateAnim(animator.animatedValue as Int)
    }

    private fun animateColorResource(startRes: Int, endRes: Int, updateAnim: (color: Int) -> Unit) {
        // Resolves both resource ids to colour ints for the current theme before animating.
        val startColor = ContextCompat.getColor(this, startRes)
        val endColor = ContextCompat.getColor(this, endRes)
        animateColor(startColor, endColor, updateAnim)
    }

    private fun formatTimer(millis: Long): String {
        // Integer division truncates: 125_000 ms gives 125 s, which is 2 minutes and 5 seconds,
        // shown as "02:05". padStart never shortens, so 100 minutes shows as "100:00".
        val seconds = millis.div(1000)
        val minutes = seconds.div(60)
        val second = seconds % 60
        return String.format(
            "%2s:%2s",
            minutes.toString().padStart(2, '0'),
            second.toString().padStart(2, '0')
        )
    }

    private fun buildCountdownText(remainingMillis: Long): String =
        formatTimer(remainingMillis).let { countdown ->
            getString(R.string.ogone_count_down).replacePlaceholder("ogone_time", countdown)
        }
}
