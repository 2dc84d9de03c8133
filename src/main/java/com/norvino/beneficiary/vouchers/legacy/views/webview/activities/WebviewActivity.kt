/*
 * Shows a web page in a fragment and keeps the toolbar in step with it through a view model.
 * onCreate sets the layout, adds the fragment, binds the back, forward and close buttons to the
 * view model and observes its live data. The fragment reports through the WebViewListener
 * callbacks, which are forwarded to the view model; its observed values then redraw the arrow
 * icons and progress bar and move the WebView through its history. Back presses and close clicks
 * become UrlEvent emissions, and the back-press handler maps UiEvent values to leaving the screen,
 * with an optional voucher id as result.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.webview.fragments.WebViewFragment
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.WebviewConfig
import com.norvino.beneficiary.vouchers.legacy.views.widget.LoadingView

import analytics.ViewLifecycleManager

import routing.Router

import backpress.BackPressHandler
import backpress.DefaultBackPressHandler

import listeners.WebViewListener

import viewmodels.WebviewViewModel

import events.UiEvent

import resources.DrawableRes
import resources.IdRes
import resources.LayoutIds

import navigation.NavigationTarget

import org.koin.android.ext.android.inject

/**
 * onCreate calls the open setup methods in a fixed order, so any override of attachWebViewFragment
 * or bindButtons can rely on the views from setLayout already existing.
 */
abstract class WebviewActivity<T : WebviewViewModel> :
    BaseNorvinoBehaviourActivity<T>(),
    WebViewListener {
    private val authService: ViewLifecycleManager by inject()

    private val router: Router by inject()

    /**
     * Read only when attachWebViewFragment has to create a new fragment; a launching intent
     * without the extra throws IllegalArgumentException at that point.
     */
    private val config by lazy {
        intent.getParcelableExtra<WebviewConfig>(WebviewActivity.CONFIG_NAME_EXTRA) ?: throw IllegalArgumentException(
            "missing ${WebviewActivity.CONFIG_NAME_EXTRA}"
        )
    }

    /**
     * Null when the extra is absent, in which case onResume tracks nothing.
     */
    private val analyticsScreenName: String? by lazy {
        intent.getStringExtra(
            WebviewActivity.WEBVIEW_ANALYTICS_SCREEN_NAME
        )
    }

    // Whether the loading view has already been shown once.
    private var hasShownLoading: Boolean = false

    open fun setLayout() {
        setContentView(LayoutIds.activity_webview)
    }

    open fun attachWebViewFragment() {
        // After recreation the fragment manager may already hold the tagged fragment, so it is
        // reused and not added a second time.
        val fragment: Fragment = supportFragmentManager.findFragmentByTag("WebviewActivity")
            ?: WebViewFragment.newInstance(config)
        if (!fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(findViewById<FrameLayout>(IdRes.activity_webview_webview_container).id, fragment, "WebviewActivity")
                .commit()
        }
    }

    open fun bindButtons() {
        viewModel.bindNavigationButtons(
            findViewById<ImageView>(IdRes.activity_webview_button_backward).clicks(),
            findViewById<ImageView>(IdRes.activity_webview_button_forward).clicks(),
            findViewById<ImageView>(IdRes.activity_webview_button_close).clicks()
        )
    }

    override fun createBackPressHandler(): BackPressHandler = DefaultBackPressHandler(this) { event ->
        when (event) {
            is UiEvent.BackPressed -> {
                // Calls the superclass version directly, so this class's override, which would
                // only emit another BACK_PRESS event, is not run again.
                super.onBackPressed()
                true
            }

            is UiEvent.FinishWithResult -> {
                // A null result finishes without setting a result; a non-String result gives
                // RESULT_OK with an intent that has no voucher extra.
                if (null != event.result) {
                    setResult(Activity.RESULT_OK, buildResultIntent(event.result))
                }
                router.navigate(NavigationTarget.Kind.CLOSE)
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Back first walks the WebView history; only when that history is empty does it emit
     * BACK_PRESS with an empty url and leave the decision to the view model.
     */
    override fun onBackPressed() {
        findViewById<WebView>(IdRes.webview_id).let {
            if (it.canGoBack()) {
                it.goBack()
            } else {
                viewModel.emitUrlEvent(UrlEvent.BACK_PRESS, "")
            }
        }
    }

    private fun buildResultIntent(result: Any?): Intent = Intent().also { intent ->
        if (result is String) {
            intent.putExtra(WebviewActivity.Companion.VOUCHER_ID_EXTRA, result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        attachWebViewFragment()
        bindButtons()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The screen name only decides whether tracking happens; trackScreen receives the activity
        // itself.
        analyticsScreenName?.let { authService.trackScreen(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearLoading()
    }

    open fun observeViewModel() {
        // Observers are bound to this activity's lifecycle.
        viewModel.getBackEnabled().observe(this) { backValue: Boolean? ->
            onBackEnabledChanged(backValue)
        }
        viewModel.getForwardEnabled().observe(this) { fwdValue: Boolean? ->
            onForwardEnabledChanged(fwdValue)
        }
        viewModel.getProgress().observe(this) { progressValue: Int? -> onProgressChanged(progressValue) }
        viewModel.getGoBackRequests().observe(this) { onGoBackRequested() }
        viewModel.getGoForwardRequests().observe(this) { onGoForwardRequested() }
        viewModel.getCloseRequests().observe(this) { onCloseRequested() }
    }

    private fun onBackEnabledChanged(enabled: Boolean?) {
        enabled?.let {
            // The null-checked lookup skips the icon update when a layout has no such button.
            findViewById<ImageView>(IdRes.activity_webview_button_backward)?.run {
                setImageResource(
                    if (it) {
                        DrawableRes.ic_arrow_left_primary_selector
                    } else {
                        DrawableRes.ic_arrow_left_light
                    }
                )
            }
        }
    }

    private fun onForwardEnabledChanged(enabled: Boolean?) {
        enabled?.let {
            findViewById<ImageView>(IdRes.activity_webview_button_forward)?.run {
                setImageResource(
                    if (it) {
                        DrawableRes.ic_arrow_right_primary_selector
                    } else {
                        DrawableRes.ic_arrow_right_light
                    }
                )
            }
        }
    }

    private fun onProgressChanged(progress: Int?) {
        progress?.let {
            findViewById<ProgressBar>(IdRes.activity_webview_progress_bar_id).run {
                // The bar is hidden exactly at 100: a value of 42 shows it at 42, while 100 hides
                // it.
                setVisible(it != 100)
                setProgress(it)
            }
        }
    }

    /**
     * Unlike onBackPressed, a toolbar back request with no history does nothing.
     */
    private fun onGoBackRequested() {
        findViewById<WebView>(IdRes.webview_id).let {
            if (it.canGoBack()) {
                it.goBack()
            }
        }
    }

    private fun onGoForwardRequested() {
        findViewById<WebView>(IdRes.webview_id).let {
            if (it.canGoForward()) {
                it.goForward()
            }
        }
    }

    private fun onCloseRequested() {
        viewModel.emitUrlEvent(UrlEvent.USER_CLOSE_BUTTON, "")
    }

    /**
     * Only the first call shows the loading view; every later call hides it, because
     * hasShownLoading is never reset. Two setLoading(true) calls therefore show it and then hide
     * it.
     */
    open fun toggleLoading() {
        when {
            !hasShownLoading -> {
                hasShownLoading = true
                findViewById<LoadingView>(IdRes.activity_webview_loading_container).show(viewModel.isLoadingCancelable())
            }
            else -> {
                findViewById<LoadingView>(IdRes.activity_webview_loading_container).hide()
            }
        }
    }

    open fun clearLoading() {
        findViewById<LoadingView>(IdRes.activity_webview_loading_container).cancel()
    }

    /**
     * Resets and removes the view from layout but leaves hasShownLoading set, so loading is not
     * shown again.
     */
    open fun hideLoadingView() {
        findViewById<LoadingView>(IdRes.activity_webview_loading_container).run {
            reset()
            visibility = View.GONE
        }
    }

    /**
     * These listener callbacks only store state in the view model; the observers from
     * observeViewModel then update the views.
     */
    override fun setBackEnabled(enabled: Boolean) {
        viewModel.setBackEnabled(enabled)
    }

    override fun setForwardEnabled(enabled: Boolean) {
        viewModel.setForwardEnabled(enabled)
    }

    override fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            toggleLoading()
        } else {
            hideLoadingView()
        }
    }

    override fun updateProgress(progress: Int) {
        viewModel.setProgress(progress)
    }

    override fun onUrlEvent(
        closeCause: UrlEvent,
        url: String
    ) {
        viewModel.emitUrlEvent(closeCause, url)
    }

    companion object {
        /**
         * Keys of the launching intent's extras.
         */
        internal const val CONFIG_NAME_EXTRA: String = "WebviewActivity.CONFIG_NAME_EXTRA"
        internal const val WEBVIEW_ANALYTICS_SCREEN_NAME: String = "WebviewActivity.WEBVIEW_ANALYTICS_SCREEN_NAME"

        /**
         * Key under which the voucher id is returned when the screen finishes with a String
         * result.
         */
        internal const val VOUCHER_ID_EXTRA: String = "VOUCHER_ID_EXTRA"
    }
}
