/*
 * Base activity for screens shown inside a side navigation drawer. onCreate sets the shared drawer
 * layout, inflates the subclass page into its stub, builds the toolbar toggle and starts with the
 * drawer locked closed. Menu item selections and the terms and privacy clicks go to the view model
 * as throttled streams. The model sends back the email text and a connectivity state that enables
 * or disables three menu items. On every resume the settings, buy and help items are shown or
 * hidden by remote configuration flags, and subclasses call unlockDrawer so users can open the
 * drawer.
 */
package com.norvino.smartboxbeneficiary.views.base.activities

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.google.android.material.navigation.NavigationView
import com.jakewharton.rxbinding2.support.design.widget.RxNavigationView
import com.mindera.skeletoid.generic.KeyboardUtils
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationBuyBoxFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationHelpFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isSideNavigationSettingsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.routing.OpenActionViewBrowserCommand
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSettingsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherInputOnboardingCommand
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.views.base.viewmodels.NavigationDrawerViewModel
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import kotlinx.android.synthetic.main.navigation_layout.*

abstract class NavigationDrawerActivity<T : NavigationDrawerViewModel> : BaseNorvinoBehaviourActivity<T>() {

    // Layout inflated into the drawer layout's stub during initContent, so it becomes the main
    // content next to the drawer.
    @LayoutRes
    abstract fun getPageResource(): Int

    // Requested while the toggle is built, after the page layout is inflated, so the toolbar can
    // come from that layout.
    abstract fun getToolbar(): Toolbar

    // Created in initContent; onPostCreate and onConfigurationChanged check isInitialized before
    // using it.
    private lateinit var drawerToggle: ActionBarDrawerToggle

    // Order matters: initContent needs the layout set by initLayout, and the click bindings and
    // observers reach views that exist only after both have run.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initContent()
        initClickListeners()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.navigation_layout)
    }

    private fun initContent() {
        navigation_stub.layoutResource = getPageResource()
        // Inflating removes the stub from the hierarchy, so this can run only once per activity
        // instance.
        navigation_stub.inflate()

        drawerToggle = object : ActionBarDrawerToggle(
            this,
            navigation_drawer_layout, getToolbar(),
            R.string.app_name, R.string.app_name
        ) {

            // Any open keyboard is hidden as soon as the drawer starts moving, before the toggle's
            // own slide handling.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                KeyboardUtils.hideKeyboard(this@NavigationDrawerActivity)
                super.onDrawerSlide(drawerView, slideOffset)
            }
        }

        // Screens start with the drawer locked closed and no drawer indicator; unlockDrawer opts
        // in.
        lockDrawer()

        // Both texts go through replacePlaceholders before display rather than showing the raw
        // string resource.
        navigation_terms.text = getString(R.string.side_menu_terms_and_conditions).replacePlaceholders()
        navigation.menu.findItem(R.id.nav_buy).title = getString(R.string.home_screen_empty_state_buy_a_box).replacePlaceholders()
    }

    private fun initClickListeners() {
        // Each stream is throttled here, so rapid repeated taps reach the view model as fewer
        // events.
        model.bindNavigationClicks(
            navigation = RxNavigationView.itemSelections(navigation).throttle(),
            navigationTerms = navigation_terms.clicksThrottle(),
            navigationPrivacy = navigation_privacy.clicksThrottle()
        )
    }

    private fun initObservables() {
        model.email.observe(this, Observer { s: String? ->
            multipleLet(s, emailTxt) { email, emailTextView ->
                emailTextView.text = email
            }
        })

        // Equal consecutive states do not re-run the toggling, and a null state is ignored.
        model
            .connectivityStateLive
            .distinctUntilChanged()
            .observe(this, Observer { isConnected ->
                isConnected?.let { toggleNavigationItemsAvailabilityByConnectivity(it) }
            })
    }

    // Only the indicator and lock mode change; a toggle added as a listener by unlockDrawer stays
    // registered.
    protected fun lockDrawer() {
        drawerToggle.isDrawerIndicatorEnabled = false
        navigation_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    protected fun unlockDrawer() {
        drawerToggle.isDrawerIndicatorEnabled = true
        // The toggle listens to the drawer only from here on, so its indicator animation and the
        // keyboard hiding in onDrawerSlide apply only after unlocking.
        navigation_drawer_layout.addDrawerListener(drawerToggle)
        navigation_drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
    }

    fun openLinkAction(url: Uri) {
        OpenActionViewBrowserCommand(this, url).navigate()
    }

    fun openWebViewLinkAction(endpointConfig: WebviewConfig, screenName: String) {
        OpenWebViewActivityCommand(this, endpointConfig, screenName).navigate()
    }

    open fun navigateToMyBoxes() {
        OpenHomepageCommand(this).navigate()
    }

    open fun navigateToRegisterBox() {
        OpenVoucherInputOnboardingCommand(this).navigate()
    }

    open fun navigateToSettings() {
        OpenSettingsCommand(this).navigate()
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on each resume, so flag changes made while the screen was away apply when it
        // returns.
        toggleNavigationItems(navigation)
    }

    private fun toggleNavigationItems(navigation: NavigationView) {
        // Visibility comes only from these flags; connectivity changes isEnabled and never shows a
        // hidden item.
        navigation.menu.findItem(R.id.nav_settings).isVisible = FirebaseRemoteConfiguration.isSideNavigationSettingsFeatureToggleEnabled
        navigation.menu.findItem(R.id.nav_buy).isVisible = FirebaseRemoteConfiguration.isSideNavigationBuyBoxFeatureToggleEnabled
        navigation.menu.findItem(R.id.nav_help).isVisible = FirebaseRemoteConfiguration.isSideNavigationHelpFeatureToggleEnabled
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // syncState matches the indicator to the drawer's restored open or closed state; it is
        // skipped when rebooted is set or the toggle was never built.
        if (!rebooted && this::drawerToggle.isInitialized) {
            drawerToggle.syncState()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (this::drawerToggle.isInitialized) {
            drawerToggle.onConfigurationChanged(newConfig)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        version.text = "v" + "1.8.0.90"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button opens the start drawer and consumes the event; every other item
        // goes to the base class.
        return if (item.itemId == android.R.id.home) {
            navigation_drawer_layout.openDrawer(GravityCompat.START)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun setMyBoxesAsCheckedItem() {
        navigation.setCheckedItem(R.id.nav_my_boxes)
    }

    fun closeDrawer() {
        navigation_drawer_layout.closeDrawers()
    }

    // Returns true when the back press was used to close the open drawer; on false the caller
    // handles the press itself.
    open fun handledBackPressed(): Boolean {
        return if (navigation_drawer_layout.isDrawerOpen(navigation)) {
            navigation_drawer_layout.closeDrawer(navigation)
            true
        } else false
    }

    private fun toggleNavigationItemsAvailabilityByConnectivity(isConnected: Boolean) {
        // A null tint list shows the icons in their own colours instead of a shared tint.
        navigation.itemIconTintList = null
        navigation.menu.findItem(R.id.nav_settings).isEnabled = isConnected
        navigation.menu.findItem(R.id.nav_help).isEnabled = isConnected
        navigation.menu.findItem(R.id.nav_buy).isEnabled = isConnected
    }

    companion object {
        const val TAG = "NavigationDrawerActivity"
    }
}
