/*
 * Shows a web page in a WebView with an optional side navigation drawer and toolbar back and
 * forward buttons, and tells the caller how the screen was closed. The launch intent supplies a
 * WebviewConfig and an optional analytics screen name, which createViewModel reads before onCreate
 * sets up the listeners, observers, WebView and first load. When the config needs authentication,
 * the page starts with a POST to the authentication link, and the first redirect after it is
 * swapped for the configured URL. Cancel and success URLs close the screen or mark it successful.
 * Every close is requested from the view model, and a GoBackOneScreen event turns its bundle into
 * the activity result.
 */
package com.norvino.smartboxbeneficiary.views.webview.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.navigation.NavigationView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.errors.NonFatalError
import com.norvino.smartboxbeneficiary.extensions.authenticationLink
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationBuyBoxFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationHelpFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationSettingsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.logNonFatalError
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.privacyPolicyLink
import com.norvino.smartboxbeneficiary.extensions.termsAndConditionsLink
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.routing.OpenActionViewBrowserCommand
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSettingsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherInputOnboardingCommand
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.webview.utils.AppWebviewClient
import com.norvino.smartboxbeneficiary.views.webview.utils.CloseCause
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider.EndpointInfo.BUY_BOX
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider.EndpointInfo.HELP
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewResult
import com.norvino.smartboxbeneficiary.views.webview.viewmodels.WebviewViewModel
import kotlin.text.contains
import kotlinx.android.synthetic.main.activity_webview.*
import org.jetbrains.anko.setImageResource

/**
 * The view model's LiveData drives the toolbar variant, drawer lock, header email, version label,
 * selected menu item and history button icons, while the WebView clients feed history and progress
 * state back.
 */
class WebviewActivity : BaseNorvinoBehaviourActivity<WebviewViewModel>() {

    /**
     * Set only in createViewModel from the launch intent, so any use before that call throws for
     * an uninitialised lateinit property.
     */
    private lateinit var config: WebviewConfig
    /**
     * Null when the launch intent has no screen name, in which case onResume resumes no tracking.
     */
    private var screenName: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // When rebooted is set, all setup and the page load are skipped, and newState ignores
        // store updates as well.
        if (rebooted) return

        // initWebview has to run before the load below, so that the client built with
        // config.needsAuth is in place for the first redirect.
        initContent()
        setupClickListeners()
        initObservables()
        initWebview()

        if (config.needsAuth) {
            // The authentication parameters are sent as the body of a POST. The client then turns
            // the redirect that follows into a load of config.loadUrl.
            webview_id.postUrl(
                FirebaseRemoteConfiguration.authenticationLink,
                WebviewEndpointProvider.getAuthenticationParams().toByteArray()
            )
        } else {
            webview_id.loadUrl(config.loadUrl)
        }
    }

    private fun initContent() = with (webview_navigation) {
        menu.findItem(R.id.nav_buy).title = getString(R.string.home_screen_empty_state_buy_a_box).replacePlaceholders()
        webview_navigation_terms.text = getString(R.string.side_menu_terms_and_conditions).replacePlaceholders()
    }

    override fun onResume() {
        super.onResume()

        // Visibility is checked again on every resume, so a change in the remote feature toggles
        // shows up when the user comes back to this screen.
        webview_navigation.run { toggleNavigationItems(this) }
        screenName?.let { TrackingManager.resumeLogging(this, it) }
    }

    private fun toggleNavigationItems(navigation: NavigationView) {
        navigation.menu.findItem(R.id.nav_settings).isVisible =
            FirebaseRemoteConfiguration.isSideNavigationSettingsFeatureToggleEnabled
        navigation.menu.findItem(R.id.nav_buy).isVisible =
            FirebaseRemoteConfiguration.isSideNavigationBuyBoxFeatureToggleEnabled
        navigation.menu.findItem(R.id.nav_help).isVisible =
            FirebaseRemoteConfiguration.isSideNavigationHelpFeatureToggleEnabled
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen clears cached content, including disk files because of the true flag,
        // plus the back/forward history and saved form data. When the user returns, canGoBack is
        // false until a new navigation happens.
        webview_id.clearCache(true)
        webview_id.clearHistory()
        webview_id.clearFormData()
    }

    override fun onDestroy() {
        super.onDestroy()
        webview_loading_container.clear()
    }

    /**
     * Before success, userCloseCause is USER_CLOSE_BUTTON, so back steps through the WebView
     * history and closes with BACK_PRESS only when no history is left. After the success URL has
     * been seen, the cause is USER_CLOSE_BUTTON_SUCCESS, so back closes at once with that cause.
     */
    override fun onBackPressed() {
        if (userCloseCause == CloseCause.USER_CLOSE_BUTTON) {
            if (webview_id.canGoBack()) {
                webview_id.goBack()
            } else {
                close(CloseCause.BACK_PRESS)
            }
        } else {
            close(userCloseCause)
        }
    }

    private fun initObservables() {
        model.userEmail.observe(this, Observer {
            it?.let {
                // The update is posted to run later on the main thread's queue. It reads the email
                // from the store, using an empty string when it is null, and does nothing when the
                // header TextView cannot be found.
                Handler().post {
                    findViewById<TextView>(R.id.emailTxt)?.text = mainStore.state.authentication.email ?: ""
                }
            }
        })

        model.version.observe(this, Observer { version ->
            version?.let {
                webview_version.text = version
            }
        })

        model.hasNavigationDrawer.observe(this, Observer { hasNavigationDrawer ->
            hasNavigationDrawer?.let {
                // Without a drawer, the plain toolbar is shown and the drawer is locked closed, so
                // it cannot be swiped open either.
                if (it) {
                    webview_toolbar_with_menu.visibility = View.VISIBLE
                    webview_toolbar_without_menu.visibility = View.GONE
                } else {
                    webview_toolbar_with_menu.visibility = View.GONE
                    webview_toolbar_without_menu.visibility = View.VISIBLE
                    webview_drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                }
            }
        })

        model.selectedMenuItemId.observe(this,
            Observer { itemId ->
                itemId?.let {
                    // An id that is not in the menu returns null and is ignored.
                    val menuItem = webview_navigation.menu.findItem(itemId)
                    if (menuItem != null) {
                        menuItem.isChecked = true
                    }
                }
            }
        )

        model.canGoBack.observe(this, Observer { canGoBack ->
            canGoBack?.let {
                if (it) {
                    webview_button_backward?.setImageResource(R.drawable.ic_chevron_color_back_selector)
                    webview_menu_button_backward?.setImageResource(R.drawable.ic_chevron_color_back_selector)
                } else {
                    webview_button_backward?.setImageResource(R.drawable.ic_i_chevron_left)
                    webview_menu_button_backward?.setImageResource(R.drawable.ic_i_chevron_left)
                }
            }
        })

        model.canGoForward.observe(this, Observer { canGoForward ->
            canGoForward?.let {
                if (it) {
                    webview_button_forward?.setImageResource(R.drawable.ic_chevron_color_forward_selector)
                    webview_menu_button_forward?.setImageResource(R.drawable.ic_chevron_color_forward_selector)
                } else {
                    webview_button_forward?.setImageResource(R.drawable.ic_i_chevron_right)
                    webview_menu_button_forward?.setImageResource(R.drawable.ic_i_chevron_right)
                }
            }
        })
    }

    private fun setupClickListeners() {
        webview_burger.setOnClickListener {
            webview_drawerlayout.openDrawer(GravityCompat.START)
        }

        // The back buttons on both toolbars share this action, which does nothing when the WebView
        // has no history.
        val moveBack = {
            if (webview_id.canGoBack()) {
                webview_id.goBack()
            }
            Unit
        }

        val moveForward = {
            if (webview_id.canGoForward()) {
                webview_id.goForward()
            }
            Unit
        }

        webview_button_close.setOnClickListener {
            close(userCloseCause)
        }

        webview_button_backward.setOnClickListener {
            moveBack()
        }

        webview_menu_button_backward.setOnClickListener {
            moveBack()
        }

        webview_button_forward.setOnClickListener {
            moveForward()
        }

        webview_menu_button_forward.setOnClickListener {
            moveForward()
        }

        // Returning false keeps the tapped item from being shown as selected. Tapping the current
        // screen's item, Buy or Logout only closes the drawer. Register, My boxes, Help, Settings
        // and any unmatched id fall through to close the drawer and then this screen with
        // USER_NAV.
        webview_navigation.setNavigationItemSelectedListener { item ->
           when {
                item.itemId == config.selectedMenuId -> {
                    webview_drawerlayout.closeDrawer(GravityCompat.START)
                    return@setNavigationItemSelectedListener false
                }

                item.itemId == R.id.nav_register_box -> {
                    OpenVoucherInputOnboardingCommand(this).navigate()
                }

                item.itemId == R.id.nav_my_boxes -> {
                    OpenHomepageCommand(this).navigate()
                }

                item.itemId == R.id.nav_buy -> {
                    // Buy opens the endpoint in an external browser and leaves this WebView open.
                    OpenActionViewBrowserCommand(this, WebviewEndpointProvider.getEndpoint(BUY_BOX).url).navigate()
                    webview_drawerlayout.closeDrawer(GravityCompat.START)
                    return@setNavigationItemSelectedListener false
                }

                item.itemId == R.id.nav_help -> {
                    val helpEndpoint = WebviewEndpointProvider.getEndpoint(HELP)
                    // Help opens another instance of this activity with selectedMenuId set to
                    // nav_help. That gives the new screen a drawer with Help checked, and tapping
                    // Help again there only closes the drawer.
                    OpenWebViewActivityCommand(
                        this,
                        WebviewConfig(
                            helpEndpoint.url,
                            helpEndpoint.needsAuthentication,
                            R.id.nav_help
                        ),
                        "HelpWeb"
                    ).navigate()
                }

                item.itemId == R.id.nav_settings -> {
                    OpenSettingsCommand(this).navigate()
                }

                item.itemId == R.id.nav_logout -> {
                    logout()
                    webview_drawerlayout.closeDrawer(GravityCompat.START)
                    return@setNavigationItemSelectedListener false
                }
            }

            // Navigation commands have already been started above, so this screen closes behind
            // them.
            webview_drawerlayout.closeDrawer(GravityCompat.START)
            close(CloseCause.USER_NAV)
            false
        }

        webview_navigation_terms.setOnClickListener {
            OpenActionViewBrowserCommand(this, FirebaseRemoteConfiguration.termsAndConditionsLink).navigate()
        }

        webview_navigation_privacy.setOnClickListener {
            OpenActionViewBrowserCommand(this, FirebaseRemoteConfiguration.privacyPolicyLink).navigate()
        }
    }

    private fun close(cause: CloseCause) {
        model.closeWebView(cause)
    }

    /**
     * Worked out again on each read from wasSuccessful, so it changes from USER_CLOSE_BUTTON to
     * USER_CLOSE_BUTTON_SUCCESS once the success URL has been reached.
     */
    private val userCloseCause: CloseCause
        get() = if (wasSuccessful) {
            CloseCause.USER_CLOSE_BUTTON_SUCCESS
        } else {
            CloseCause.USER_CLOSE_BUTTON
        }

    /**
     * Called after every finished page, so the observers in initObservables can swap the chevron
     * icons to match the real history.
     */
    private fun refreshHistoryNavButtonsState() {
        model.canGoBack.value = webview_id.canGoBack()
        model.canGoForward.value = webview_id.canGoForward()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebview() = with(webview_id) {
        // JavaScript, DOM storage and wide-viewport fitting are turned on, and the view is drawn
        // on a hardware layer.
        webview_loading_container.enableWebviewMode()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The client's needsAuth flag starts from config.needsAuth, and authUrl holds the
        // authentication link that onPageFinished compares against.
        webViewClient = object : AppWebviewClient(FirebaseRemoteConfiguration.authenticationLink, config.needsAuth) {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                error?.let {
                    // Each load error is logged as a non-fatal error with its numeric code and
                    // description after the default handling has run.
                    NonFatalError(
                        errorCode = it.errorCode.toString(),
                        message = it.description.toString()
                        ).logNonFatalError()
                }
            }

            // The request-based overload, available from API 21, hands the URL string to the older
            // overload so both paths share the same rules.
            @RequiresApi(21)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean = shouldOverrideUrlLoading(view, request?.url.toString())

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // The first redirect after the authentication post leads to the requested page
                if (needsAuth) {
                    // This is one-shot: clearing the flag lets later navigations go through the
                    // checks below. Returning true cancels the redirect in favour of
                    // config.loadUrl.
                    needsAuth = false
                    webview_id.loadUrl(config.loadUrl)
                    return true
                }

                when {
                    // Matching is a case-insensitive substring test, and the cancel URL is checked
                    // first, so a URL that contains both closes the screen. Either way the method
                    // returns false, so the WebView still loads the URL itself.
                    url?.contains(config.cancelUrl.toString(), true) == true -> {
                        close(CloseCause.WEBVIEW_CANCEL_URL)
                    }

                    url?.contains(config.successUrl.toString(), true) == true -> {
                        // History is cleared so that back cannot return to pages from before the
                        // success.
                        view?.clearHistory()
                        wasSuccessful = true
                    }
                }

                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Both loaders stay visible while the authentication page is showing. They are
                // hidden only for other pages, and only once progress has reached 100.
                if (view?.url != authUrl && view?.progress == COMPLETE_WEBVIEW_PROGRESS_VALUE) {
                    webview_progress_bar_id.visibility = View.GONE
                    webview_loading_container.visibility = View.GONE
                }

                refreshHistoryNavButtonsState()
            }
        }

        webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                Log.d("BaseActivity", "onProgressChanged($newProgress)")
                // Example: a new load at 30 shows the progress bar again if it was gone. At 100 it
                // is left as it is here and hidden by onPageFinished.
                webview_progress_bar_id.progress = newProgress

                if (newProgress != COMPLETE_WEBVIEW_PROGRESS_VALUE
                    && webview_progress_bar_id.visibility != View.VISIBLE) {
                    webview_progress_bar_id.setVisibilityOrGone(true)
                }
            }
        }
    }

    private fun logout() {
        // Negative cancels the dialog and neutral does nothing. Positive dismisses it and
        // dispatches the logout action to the store. The caller closes the drawer.
        showMessage(R.string.side_menu_log_out, R.string.side_menu_log_out_message,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> dialog.cancel()
                    DialogInterface.BUTTON_NEUTRAL -> {}
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        mainStore.dispatch(AuthenticationActions.logout())
                    }
                }
            })
    }

    /**
     * Set to true once the success URL is seen and never reset for this activity instance.
     */
    private var wasSuccessful: Boolean = false

    override fun newState(state: NorvinoState) {
        if (rebooted) return
        super.newState(state)
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory =
        ConnectivityBehaviourFactory(this) {
            when (it) {
                is ScreenEvent.GoBackOneScreen -> {
                    // A result is set only when the event carries a bundle. super.onBackPressed is
                    // then used so that this class's onBackPressed, which would ask the model to
                    // close again, is skipped.
                    it.bundle?.convertToIntent()?.let {
                        setResult(Activity.RESULT_OK, it)
                    }

                    super.onBackPressed()
                    true
                }

                else -> false
            }
        }

    /**
     * A CloseCause is wrapped in a WebviewResult under WEBVIEW_RESULT_EXTRA. Any other value
     * yields an Intent with no extras, which is still returned with RESULT_OK.
     */
    private fun Any?.convertToIntent() = Intent().apply {
        if (this@convertToIntent is CloseCause) {
            putExtra(
                WEBVIEW_RESULT_EXTRA,
                WebviewResult(this@convertToIntent as CloseCause)
            )
        }
    }

    override fun createViewModel(): WebviewViewModel {
        model = ViewModelProviders.of(this).get(WebviewViewModel::class.java)
        // Config has to be read before model.init, because the drawer flag and selected item come
        // from it.
        config = intent.getParcelableExtra("OpenWebViewActivityCommand.CONFIG_NAME_EXTRA")
        screenName = intent.getStringExtra("OpenWebViewActivityCommand.WEBVIEW_ANALYTICS_SCREEN_NAME")

        // Example: a selectedMenuId of R.id.nav_help is positive, so the drawer is enabled with
        // Help checked. A value of 0 selects the toolbar without a menu and locks the drawer. The
        // version label gets the fixed string passed here.
        model.init(
            userEmail = mainStore.state.authentication.email ?: "",
            version = "1.8.0.90",
            hasNavigationDrawer = config.selectedMenuId > 0,
            selectedMenuItemId = config.selectedMenuId
        )
        return model
    }

    companion object {

        /**
         * Key under which the caller finds the WebviewResult in the returned intent.
         */
        const val WEBVIEW_RESULT_EXTRA =
            "com.norvino.smartboxbeneficiary.views.fragments.WebviewActivity.WEBVIEW_RESULT_EXTRA"

        /**
         * The WebView reports progress on a 0 to 100 scale, where 100 means the page has loaded.
         */
        private const val COMPLETE_WEBVIEW_PROGRESS_VALUE = 100
    }
}
