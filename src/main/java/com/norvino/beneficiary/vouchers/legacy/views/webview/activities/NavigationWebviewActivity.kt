/*
 * Shows web content in a fragment under a toolbar, with back/forward arrow buttons, a progress bar
 * and a loading overlay, all driven through NavigationWebviewViewModel. The web view reports
 * through the WebViewListener callbacks, and the activity forwards most of them to the view model.
 * The activity observes the view model's streams to redraw the arrows and progress bar, to show
 * the fragment when a config arrives, and to act on arrow clicks. onCreate must inflate the layout
 * before any lookup, and it sets the config from the intent before it subscribes.
 */
package com.norvino.beneficiary.vouchers.legacy.views.webview.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import backpress.BackPressHandler
import backpress.EventBackPressHandler
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.webview.fragments.WebViewFragment
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UrlEvent
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.WebviewConfig
import com.norvino.beneficiary.vouchers.legacy.views.widget.LoadingView
import events.UiEvent
import factories.ViewModelFactory
import listeners.WebViewListener
import org.koin.android.ext.android.inject
import res.R
import tracking.ViewLifecycleManager
import ui.toLiveData
import viewmodels.NavigationWebviewViewModel

@Suppress("TooManyFunctions")
class NavigationWebviewActivity : BaseNorvinoBehaviourActivity<NavigationWebviewViewModel>(), WebViewListener {

    /**
     * Read from the intent extra in handleIntent and passed along when the fragment is added; it
     * stays null if the extra is absent.
     */
    private var analyticsScreenName: String? = null
    /**
     * Resolved through Koin on first access, which happens in onResume.
     */
    private val analyticsLazy: kotlin.Lazy<ViewLifecycleManager> = inject()

    private val analyticsTracker: ViewLifecycleManager
        get() = analyticsLazy.value

    /**
     * Set on the first showLoading and never cleared, so only the first show starts the animation
     * and later shows re-display and resume it.
     */
    private var loadingShown = false

    public override fun createViewModel(): NavigationWebviewViewModel =
        ViewModelProviders.of(this, ViewModelFactory { NavigationWebviewViewModel(application) })
            .get(NavigationWebviewViewModel::class.java)

    override fun setBackEnabled(value: Boolean) {
        viewModel.setBackEnabled(value)
    }

    /**
     * Turns the web view's loading state into showing or hiding the overlay directly, without
     * going through the view model.
     */
    override fun setLoading(value: Boolean) {

        if (value) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    override fun updateProgress(value: Int) {
        viewModel.setProgress(value)
    }

    override fun setForwardEnabled(value: Boolean) {
        viewModel.setForwardEnabled(value)
    }

    override fun onClose(closeCause: UrlEvent, url: String) {
        viewModel.close(closeCause, url)
    }

    /**
     * Finishes the activity for any close event except UiEvent.KeepOpen, which leaves the screen
     * open.
     */
    override fun createCloseHandler(): BackPressHandler = EventBackPressHandler(this) {
        if (it is UiEvent.KeepOpen) {
            false
        } else {
            finish()
            false
        }
    }

    /**
     * Walks back through the web view's history first; only when there is none does it ask the
     * view model to close, with BACK_PRESS and an empty URL.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webview_id).canGoBack()) {
            findViewById<WebView>(R.id.webview_id).goBack()
        } else {
            viewModel.close(UrlEvent.BACK_PRESS, "")
        }
    }

    /**
     * Every later step uses findViewById, so setContentView must come first; handleIntent(null)
     * falls back to the launching intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_navigation)
        handleIntent(null)
        setupToolbar()
        bindNavigationButtons()
        observeViewModel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored; a non-null one replaces the config and the screen name.
        intent?.also(::handleIntent)
    }

    override fun onResume() {
        super.onResume()
        analyticsTracker.d(this)
    }

    /**
     * Hands both arrow click streams to the view model; its backClicked/forwardClicked streams
     * then drive onBackClicked and onForwardClicked.
     */
    private fun bindNavigationButtons() {
        viewModel.bindNavigationClicks(
            findViewById<ImageView>(R.id.activity_webview_navigation_button_backward).clicks(),
            findViewById<ImageView>(R.id.activity_webview_navigation_button_forward).clicks()
        )
    }

    /**
     * The Unit argument only fits the observer signature; nothing happens when there is no forward
     * history.
     */
    private fun onForwardClicked(unit: Unit) {
        if (findViewById<WebView>(R.id.webview_id).canGoForward()) {
            findViewById<WebView>(R.id.webview_id).goForward()
        }
    }

    private fun onWebviewConfigChanged(config: WebviewConfig?) {
        // A null config is ignored, so no fragment is shown until one arrives.
        config?.also(::showWebViewFragment)
    }

    /**
     * Null is ignored; true picks the primary selector arrow and false picks the light one.
     */
    private fun onBackEnabledChanged(value: Boolean?) {
        value?.also {
            findViewById<ImageView>(R.id.activity_webview_navigation_button_backward)
                ?.setImageResource(
                    if (it) {
                        R.drawable.ic_arrow_left_primary_selector

                    } else {
                        R.drawable.ic_arrow_left_light
                    }
                )
        }
    }

    private fun onForwardEnabledChanged(value: Boolean?) {
        value?.also {
            findViewById<ImageView>(R.id.activity_webview_navigation_button_forward)
                ?.setImageResource(
                    if (it) {
                        R.drawable.ic_arrow_right_primary_selector
                    } else {
                        R.drawable.ic_arrow_right_light
                    }
                )
        }
    }

    /**
     * The bar stays visible for any value except 100: at 45 it shows 45, and at 100 it hides.
     */
    private fun onProgressChanged(value: Int?) {
        value?.also {
            findViewById<ProgressBar>(
                R.id.activity_webview_navigation_progress_bar_id
            ).apply {
                setVisible(this, it != 100)
                progress = it
            }
        }
    }

    private fun onBackClicked(unit: Unit) {
        if (findViewById<WebView>(R.id.webview_id).canGoBack()) {
            findViewById<WebView>(R.id.webview_id).goBack()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.activity_webview_navigation_toolbar))
    }

    /**
     * Adds the fragment into the container, passing the container id, the fragment and the
     * analytics screen name.
     */
    private fun showWebViewFragment(config: WebviewConfig) {
        with(WebViewFragment.Factory.newInstance(config)) {
            if (!isAdded) {
                supportFragmentManager.m().u(
                    findViewById<FrameLayout>(R.id.activity_webview_navigation_webview_container)!!.id,
                    this,
                    analyticsScreenName
                )
                    .j()
            }
        }
    }

    /**
     * The first call starts the animation the view model supplies; later calls make the view
     * visible and resume it.
     */
    private fun showLoading() {
        if (!loadingShown) {
            loadingShown = true
            findViewById<LoadingView>(R.id.activity_webview_navigation_loading_container)!!.startLoading(viewModel.loadingAnimation())
        } else {
            setVisible(
                findViewById<LoadingView>(R.id.activity_webview_navigation_loading_container)!!,
                true
            )
            findViewById<LoadingView>(R.id.activity_webview_navigation_loading_container)!!.resumeLoading()
        }
    }

    /**
     * Stops the animation before hiding the view; loadingShown is left as is.
     */
    private fun hideLoading() {
        findViewById<LoadingView>(R.id.activity_webview_navigation_loading_container)!!.stopLoading()
        setVisible(findViewById<LoadingView>(R.id.activity_webview_navigation_loading_container)!!, false)
    }

    /**
     * A null argument means the activity's own intent; a missing config extra reaches the view
     * model as null.
     */
    private fun handleIntent(intent: Intent?) {
        val tempIntent = intent ?: getIntent()
        val config = tempIntent.getParcelableExtra<WebviewConfig>("WebviewActivity.CONFIG_NAME_EXTRA")
        analyticsScreenName = tempIntent.getStringExtra("WebviewActivity.WEBVIEW_ANALYTICS_SCREEN_NAME")
        viewModel.setConfig(config)
    }

    /**
     * All observers are bound to this activity's lifecycle.
     */
    private fun observeViewModel() {
        viewModel.webviewConfig().toLiveData().observe(this, ::onWebviewConfigChanged)
        viewModel.backEnabled().observe(this, ::onBackEnabledChanged)
        viewModel.forwardEnabled().observe(this, ::onForwardEnabledChanged)
        viewModel.progress().observe(this, ::onProgressChanged)
        viewModel.backClicked().observe(this, ::onBackClicked)
        viewModel.forwardClicked().observe(this, ::onForwardClicked)
    }

    companion object
}
