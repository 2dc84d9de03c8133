/*
 * Backs the navigation drawer. It turns menu item, terms and privacy clicks into screen events
 * sent through navigationBehaviour. It exposes the signed-in email, a logout flag and the
 * connectivity state as LiveData. Clicks come in either through the View.OnClickListener fields or
 * through bindNavigationClicks, which maps each source to one of the NAV_ codes and then acts on
 * that code. The email is refreshed from each state passed to updateState, and connectivity comes
 * from a behaviour registered at construction.
 */
package com.norvino.smartboxbeneficiary.views.base.viewmodels

import android.app.Application
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.privacyPolicyLink
import com.norvino.smartboxbeneficiary.extensions.termsAndConditionsLink
import com.norvino.smartboxbeneficiary.extensions.logRegisterBoxClickedAction
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

open class NavigationDrawerViewModel(application: Application): BaseNorvinoBehaviourViewModel(application) {

    @Suppress("RemoveRedundantQualifierName")
    companion object {
        const val TAG = "NavigationDrawerViewModel"

        /**
         * Internal codes for the merged click stream. Each one comes from one drawer menu id or
         * link source and selects one branch in bindNavigationClicks.
         */
        const val NAV_MY_BOXES = 1
        const val NAV_REGISTER = 2
        const val NAV_SETTINGS = 3
        const val NAV_BUY = 4
        const val NAV_HELP = 5
        const val NAV_LOGOUT = 6
        const val NAVIGATION_TERMS = 7
        const val NAVIGATION_PRIVACY = 8
    }

    /**
     * Set to false at construction. Only loggedOut sets it to true, together with the LoggedOut
     * action.
     */
    val isLoggedOut: MutableLiveData<Boolean> = MutableLiveData()
    val action: MutableLiveData<NavigationViewModelAction> = MutableLiveData()

    /**
     * Read from remote configuration on first use, then kept for the lifetime of this ViewModel.
     */
    private val termsLink by lazy {
        FirebaseRemoteConfiguration.termsAndConditionsLink
    }

    private val privacyLink by lazy {
       FirebaseRemoteConfiguration.privacyPolicyLink
    }

    private val emailLive = MutableLiveData<String>()

    val email: LiveData<String>
        get() = emailLive

    /**
     * Both link text views share this listener; a click from any other view id does nothing.
     */
    val termsAndPolicy = View.OnClickListener { view ->
        when (view.id) {
            R.id.privacyPolicyTextView -> openLinkAction(privacyLink, null)
            R.id.termsAndConditionsTextView -> openLinkAction(termsLink, null)
        }
    }

    /**
     * Opens the buy-box endpoint in a browser view, the same route as the NAV_BUY menu code.
     */
    val buyBoxListener = View.OnClickListener {
        val endpoint = WebviewEndpointProvider.getEndpoint(WebviewEndpointProvider.EndpointInfo.BUY_BOX)
        openLinkAction(endpoint.url, "BookingWeb")
    }

    val registerBoxListener = View.OnClickListener { navigateToRegisterBox()}

    protected val connectivityBehaviour = ConnectivityBehaviour()
    private var navigationDisposable: Disposable? = null

    open val connectivityStateLive: LiveData<Boolean>
        get() = connectivityBehaviour.connectivityState


    /**
     * Registers connectivity tracking with the base class. It also gives observers a logged-out
     * value of false before any logout happens.
     */
    init {
        addBehaviour(connectivityBehaviour)

        isLoggedOut.value = false
    }

    /**
     * Only logs, because this ViewModel keeps no state of its own to save or restore.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.v(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.v(TAG, "saveInstanceState")
    }

    protected fun openWebViewLinkAction(config: WebviewConfig, screenName: String) {
        navigationBehaviour.goToScreen(
                ScreenEvent.GoToWebviewScreen(
                        config,screenName
                )
        )
    }

    protected fun openLinkAction(url: String, screenName: String?) {
        navigationBehaviour.goToScreen(
            ScreenEvent.GoToActionViewBrowser(
                url,
                screenName
            )
        )
    }


    open fun navigateToMyBoxes() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())
    }

    /**
     * Logs the tracking event before navigating, so both the button listener and the menu route
     * record it.
     */
    open fun navigateToRegisterBox() {
        TrackingManager.logRegisterBoxClickedAction()
        navigationBehaviour.goToScreen(ScreenEvent.GoToVoucherInputOnboardingScreen())
    }

    open fun navigateToSettings() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToSettings)
    }

    /**
     * Sets the flag before publishing the action, so an observer reacting to LoggedOut already
     * sees isLoggedOut as true.
     */
    open fun loggedOut() {
        isLoggedOut.value = true
        action.value = LoggedOut
    }

    /**
     * Each call replaces the previous subscription. The last one ends in onCleared.
     */
    fun bindNavigationClicks(navigation: Observable<MenuItem>, navigationTerms: Observable<Unit>, navigationPrivacy: Observable<Unit>) {
        // Removing it from the composite disposes the previous subscription, so binding again does
        // not deliver one click to several subscribers.
        navigationDisposable?.let { disposables.remove(it) }
        navigationDisposable = Observable.merge(
            navigation.map {
                // Unknown menu ids map to Unit, which matches no branch below, so those clicks are
                // dropped. For example, nav_help yields 5 and opens the help web view.
                when (it.itemId) {
                    R.id.nav_my_boxes -> NAV_MY_BOXES
                    R.id.nav_register_box -> NAV_REGISTER
                    R.id.nav_settings -> NAV_SETTINGS
                    R.id.nav_buy -> NAV_BUY
                    R.id.nav_help -> NAV_HELP
                    R.id.nav_logout -> NAV_LOGOUT
                    else -> Unit
                }
            },
            navigationTerms.map { NAVIGATION_TERMS },
            navigationPrivacy.map { NAVIGATION_PRIVACY }
        )
            .throttle()
            .subscribe(
                {
                    when (it) {
                        NAV_MY_BOXES -> navigateToMyBoxes()
                        NAV_REGISTER -> navigateToRegisterBox()
                        NAV_SETTINGS -> navigateToSettings()
                        NAV_BUY -> {
                            val endpoint = WebviewEndpointProvider.getEndpoint(WebviewEndpointProvider.EndpointInfo.BUY_BOX)
                            openLinkAction(endpoint.url, "BookingWeb")
                        }
                        // Help opens in the in-app web view rather than a browser. The endpoint
                        // decides whether authentication is needed, and nav_help stays selected
                        // there.
                        NAV_HELP -> {
                            val endpoint = WebviewEndpointProvider.getEndpoint(WebviewEndpointProvider.EndpointInfo.HELP)
                            val config = WebviewConfig(loadUrl = endpoint.url, needsAuth = endpoint.needsAuthentication, selectedMenuId = R.id.nav_help)
                            openWebViewLinkAction(config,"HelpWeb")
                        }
                        NAV_LOGOUT -> loggedOut()
                        NAVIGATION_TERMS -> openLinkAction(termsLink, null)
                        NAVIGATION_PRIVACY -> openLinkAction(privacyLink, null)
                    }
                },
                {
                    Log.i("VoucherConfirmationCodeInputViewModel", "There was an error in the merge of navigation, navigationTerms, navigationPrivacy", it)
                })
            .addTo(disposables)
    }

    override fun updateState(newState: NorvinoState) {
        updateEmail(newState)
        super.updateState(newState)
    }

    private fun updateEmail(newState: NorvinoState) {
        // postValue allows calls from off the main thread. If several states arrive before
        // delivery, observers get only the latest email.
        emailLive.postValue(newState.authentication.email)
    }

}
