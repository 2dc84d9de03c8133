/*
 * Provides the shared box-details screen, which shows a fixed "stay" panel in place of the search
 * bar and map button, and leaves subclasses to fill in the panel texts. When both the current box
 * and the retail-mode flag have values, the zipped observer redraws the image, title, voucher
 * code, expiry date and subclass text. The model's throttled search-button clicks, sort-menu
 * choice and connectivity state steer it, and its screen events come back through the
 * behaviour-factory lambda, which navigates. A webview opened from there returns through
 * onActivityResult, which hands the close cause back to the model.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.getExpirationDate
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxOptionsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels.CommonBoxDetailsViewModel
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewResult
import java.text.DateFormat
import java.util.Date

/**
 * Subclasses supply updateTextInformation and, as both subclasses here do, createViewModel.
 */
abstract class CommonBoxDetailsActivity<T: CommonBoxDetailsViewModel> : BaseBoxDetailsActivity<CommonBoxDetailsViewModel>() {

    companion object {
        const val TAG = "CommonBoxDetailsActivity"
        /**
         * The webview is launched with this code, and onActivityResult reacts only to results that
         * carry it.
         */
        const val WEBVIEW_REQUEST_CODE = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initClickListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort_menu, menu)

        // Only the sort action stays visible here, and the favourites entry from the shared menu
        // is hidden.
        menu?.findItem(R.id.action_favourites_box_details_sort_menu)?.isVisible = false
        menu?.findItem(R.id.action_sort)?.icon?.setTint(getColor(R.color.colorPrimary))

        // The observer is tied to this activity's lifecycle, so the sort item is enabled only
        // while the model reports connectivity, and with a null menu nothing is toggled.
        model.connectivityStateLive.observe(this, Observer { hasConnectivity ->
            menu?.findItem(R.id.action_sort)?.isEnabled = hasConnectivity
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returning true marks the sort item as consumed, and any other id falls through to the base
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_sort -> {
            model.goToBoxOptions()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * This turns the base layout into the static variant: no scrolling, search bar, map button or
     * loading state, and the stay panel is visible.
     */
    override fun initContent() {
        super.initContent()
        disableScrolling()

        findViewById<View>(R.id.box_details_search_bar).setVisibilityOrGone(false)
        findViewById<FloatingActionButton>(R.id.box_details_map_fab).setVisibilityOrGone(false)

        showLoading(false)

        findViewById<View>(R.id.stay_layout).setVisibilityOrGone(true)
    }

    /**
     * This is called from onCreate after super.onCreate, so the button lookup runs after the base
     * setup.
     */
    fun initClickListeners() {
        model.bindClicks(findViewById<Button>(R.id.box_details_search).clicksThrottle())
    }

    override fun initObservables() {
        super.initObservables()

        // The pair is emitted only once both sources have values, and a null pair is skipped; in
        // retail mode the voucher code and expiry date are hidden.
        model.currentBox.zipLiveData(model.retailMode).observe(this, Observer {
            it?.let { (currentBox, retailMode) ->
                updateTopImage(currentBox.mainImage?.getFullUrl(ItemImage.ImageSize.VOUCHER_INPUT))

                updateAppBarTitle(currentBox.name.orEmpty(), 1.0f, false)

                updateVoucherCode(currentBox.voucherCode, visibility = !retailMode)

                updateExpirationDate(currentBox, retailMode)

                updateTextInformation(currentBox)
            }
        })
    }
        /**
         * This runs on every box emission, after the image, title, voucher and expiry have been
         * updated.
         */
        abstract fun updateTextInformation(
        box: Box
        )

    /**
     * Only a String payload is copied, as BOX_ID_EXTRA, and any other type yields an Intent with
     * no extras.
     */
    private fun convertToIntent(bundle: Any?): Intent = Intent().apply {
        if (bundle is String) {
            putExtra("BOX_ID_EXTRA", bundle)
        }
    }

    /**
     * The date is formatted in the short style of the app-selected locale, and a box without an
     * expiry passes null text.
     */
    private fun updateExpirationDate(currentBox: Box, retailMode: Boolean) {
        val outputDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LanguageManager.selectedLocale)
        val expirationDate: Date? = currentBox.getExpirationDate()
        Log.v(TAG, "box_details_expire $expirationDate")

        val outputDate = expirationDate?.let { outputDateFormat.format(it) }
        updateExpirationDate(text = outputDate, visibility = !retailMode)
    }

    /**
     * Only an OK result for the webview request reaches the model, and a missing extra gives it a
     * null close cause.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WEBVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            val webviewResultParcelable: WebviewResult? =
                data?.getParcelableExtra("com.norvino.smartboxbeneficiary.views.fragments.WebviewActivity.WEBVIEW_RESULT_EXTRA")
            model.webViewCloseCause(webviewResultParcelable?.closeCause)
        }
    }

    /**
     * The lambda returns true for the four events it handles and false for all others.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory =
        NavigationConnectivityBehaviourFactory(this) { screen ->
            when (screen) {
                is ScreenEvent.GoToHomepageScreen -> {
                    // Current activity and search state are cleared before the homepage opens.
                    clearCurrentActivity()
                    clearCurrentSearchAndActivities()
                    OpenHomepageCommand(this).navigate()
                    true
                }
                is ScreenEvent.GoToWebviewScreen -> {
                    OpenWebViewActivityCommand(
                        this,
                        screen.endpointConfig,
                        screen.screenName
                    ).navigate(WEBVIEW_REQUEST_CODE)
                    true
                }
                is ScreenEvent.GoToBoxOptionsScreen -> {
                    OpenBoxOptionsCommand(this, screen.boxId, originScreen = javaClass.kotlin.qualifiedName).navigate()
                    true
                }
                is ScreenEvent.GoBackOneScreen -> {
                    // A result is set only when the event carries a bundle, and the screen then
                    // closes through the normal back path.
                    screen.bundle?.let {
                        setResult(RESULT_OK, convertToIntent(it))
                    }
                    onBackPressed()
                    true
                }
                else -> false
            }
        }
}
