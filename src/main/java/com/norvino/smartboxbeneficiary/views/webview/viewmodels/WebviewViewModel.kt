package com.norvino.smartboxbeneficiary.views.webview.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.webview.utils.CloseCause

/**
 * Holds the logic for the Webview.
 */
class WebviewViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    /**
     * Contains the email of the user.
     */
    var userEmail: MutableLiveData<String> = MutableLiveData()

    /**
     * Version, prefixed with a 'v'.
     */
    var version: MutableLiveData<String> = MutableLiveData()

    /**
     * Says whether the webview has a navigation drawer or not.
     */
    var hasNavigationDrawer: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Stores the selected Menu item if there is any.
     */
    var selectedMenuItemId: MutableLiveData<Int> = MutableLiveData()

    /**
     * Says whether we can go back on the webview or not.
     */
    var canGoBack: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Says whether we can go forward on the webview or not.
     */
    var canGoForward: MutableLiveData<Boolean> = MutableLiveData()

    private val connectivityBehaviour: ConnectivityBehaviour = ConnectivityBehaviour()

    init {
        // Attached at construction, so every instance of this model carries connectivity handling
        // before any method is called.
        addBehaviour(connectivityBehaviour)
    }

    /**
     * Formats the version to add a 'v' before it
     */
    fun formatVersion(version: String): String {
        return "v$version"
    }

    /**
     * canGoBack and canGoForward default to false, so callers without page history get both
     * directions off.
     */
    fun init(userEmail: String,
             version: String,
             hasNavigationDrawer: Boolean,
             selectedMenuItemId: Int,
             canGoBack: Boolean = false,
             canGoForward: Boolean = false) {
        this.userEmail.value = userEmail
        // Stored already prefixed: a raw "1.2.0" is exposed as "v1.2.0", so callers must pass the
        // version without its 'v'.
        this.version.value = formatVersion(version)
        this.hasNavigationDrawer.value = hasNavigationDrawer
        this.selectedMenuItemId.value = selectedMenuItemId
        this.canGoBack.value = canGoBack
        this.canGoForward.value = canGoForward
    }

    fun closeWebView(cause: CloseCause) {
        // Closing is a single back step that carries the cause to the screen being returned to.
        navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen(cause))
    }

    /**
     * Nothing is written to the Bundle, so these LiveData values are not kept through it.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }
}
