/*
 * Abstract base screen for box details. It inflates activity_box_details, installs pretend_toolbar
 * as the action bar and, unless rebooted is set, runs initLayout and then initContent. Behaviour
 * is driven by the view model's live data: retailMode locks or unlocks the drawer, isLoggedOut
 * raises a logout confirmation, and getBackPressed decides where a back press leads. Subclasses
 * react to toolbar scrolling through updateOffset and updateLastAppBarState, which
 * appBarStateChangeListener calls only on real changes. They use the protected helpers to toggle
 * the list, loading, empty and network views and to fill the toolbar texts and image.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.routing.routes.OpenRetailHomepageCommand
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.NavigationDrawerActivity
import com.norvino.smartboxbeneficiary.views.boxdetails.utils.AppBarStateChangeListener
import com.norvino.smartboxbeneficiary.views.boxdetails.utils.AppBarStateChangeListener.State
import com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels.BaseBoxDetailsViewModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_box_details.*

abstract class BaseBoxDetailsActivity<T : BaseBoxDetailsViewModel> : NavigationDrawerActivity<T>() {

    companion object {
        const val TAG = "BaseBoxDetailsActivity"
        /**
         * Built from TAG, so the key reads "BaseBoxDetailsActivity.currentBoxId".
         */
        const val CURRENT_BOX_KEY = "$TAG.currentBoxId"
    }

    var menu: Menu? = null

    protected var connectedAppBarState: AppBarStateChangeListener.State? = null
    protected val offsetLiveData = MutableLiveData<Int>()
    protected val appBarStateLive = MutableLiveData<State>()
    // Starts as EXPANDED, so a first EXPANDED report from the listener is not forwarded to
    // updateLastAppBarState.
    var lastAppBarState = State.EXPANDED
    // Starts at 0, so an initial offset of 0 does not trigger updateOffset.
    protected var lastOffset = 0

    private lateinit var favouriteItem: ImageButton

    // Released by clearGlobalLayoutDisposable, both on destroy and when offsetObserver receives a
    // positive offset.
    private var globalLayoutDisposable : Disposable? = null

    protected open fun initLayout() {
        initToolbar()
    }

    override fun getPageResource(): Int = R.layout.activity_box_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        setSupportActionBar(pretend_toolbar)

        // When rebooted is true, both setup steps are skipped; otherwise the toolbar observer from
        // initLayout is registered before the content observers.
        if (!rebooted) {
            initLayout()
            initContent()
        }
    }

    open fun initToolbar() {
        // A null mode is ignored; true locks the drawer and shows a back button, false unlocks it.
        model.retailMode.observe(this, Observer { retailMode: Boolean? ->
            retailMode?.let {
                updateDrawer(retailMode)
            }

        })
    }

    protected open fun initContent() {
        model.isLoggedOut.observe(this, Observer<Boolean> {
            if (it == true) {
                showMessage(R.string.side_menu_log_out, R.string.side_menu_log_out_message, getDialogClickListener())
                // Posting defers re-checking the My Boxes drawer item until after the current
                // message, once the dialog has been shown.
                Handler().post { setMyBoxesAsCheckedItem() }
            }
        })

        initObservables()
    }

    // Positive dismisses the dialog and dispatches logout to the global store, negative cancels,
    // and any other button does nothing.
    fun getDialogClickListener() =
        DialogInterface.OnClickListener { dialog, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    mainStore.dispatch(AuthenticationActions.logout())
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.cancel()
            }
        }

    open fun initObservables() {
        // While retailMode is still null, a back press is dropped. In retail mode it goes to the
        // retail homepage. Otherwise handledBackPressed gets the first chance, and only if it
        // returns false is the pending "retrieveActivities" request cancelled and the homepage
        // opened.
        model.getBackPressed().observe(this, Observer<Unit> {
            val retailMode = model.retailMode.value
            if (retailMode != null) {
                if (retailMode)
                    backPressedInRetailMode()
                else if (!handledBackPressed()) {
                    BoxesActions.cancelRequest("retrieveActivities")
                    model.goToHomepage()
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The home arrow acts as back only when the global store's authentication state is in
            // retail mode; otherwise the default handling applies.
            item.itemId == android.R.id.home && (mainStore.state as NorvinoState).authentication.isRetailMode -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Does not finish the activity; it only notifies the model, whose back-press stream is
        // handled in initObservables. closeActivity is the route to the platform's default back
        // behaviour.
        model.backPressed()
    }

    open fun closeActivity() {
        super.onBackPressed()
    }

    private fun backPressedInRetailMode() {
        // The pending request is cancelled and search and activity state is cleared before
        // navigating, so the retail homepage starts without leftovers.
        BoxesActions.cancelRequest("retrieveActivities")
        clearCurrentSearchAndActivities()
        clearCurrentActivity()
        OpenRetailHomepageCommand(this).navigate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the drawer shows My Boxes as selected even after returning from
        // another screen.
        setMyBoxesAsCheckedItem()
    }

    override fun getToolbar(): Toolbar = pretend_toolbar

    protected fun collapseToolbar() {
        // The second argument animates the collapse.
        box_details_appbar.setExpanded(false, true)
    }

    protected fun expandToolbar() {
        box_details_appbar.setExpanded(true, true)
    }

    protected fun enableScrolling() {
        // Both list nested scrolling and app bar dragging are turned on together, so the toolbar
        // can collapse either way.
        box_details_experience_list.isNestedScrollingEnabled = true
        box_details_appbar.unlockAppbarScroll()
    }

    protected fun disableScrolling() {
        // Both are turned off, so neither scrolling the list nor dragging the bar moves the
        // toolbar.
        box_details_experience_list.isNestedScrollingEnabled = false
        box_details_appbar.lockAppbarScroll()
    }

    private fun AppBarLayout.lockAppbarScroll() {

        (this.layoutParams as CoordinatorLayout.LayoutParams).run {
            // A default behavior is created when none is set, so the drag callback has somewhere
            // to attach.
            if (behavior == null) {
                behavior = AppBarLayout.Behavior()
            }
            (behavior as AppBarLayout.Behavior).setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                // Returning false blocks dragging the app bar directly.
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return false
                }
            })
        }
    }

    // Clearing the drag callback restores the behavior's default dragging.
    private fun AppBarLayout.unlockAppbarScroll() {
        (this.layoutParams as CoordinatorLayout.LayoutParams).run {
            if (behavior == null) {
                behavior = AppBarLayout.Behavior()
            }
            (behavior as AppBarLayout.Behavior).setDragCallback(null)
        }
    }

    protected fun showListOfResults() {
        // Invisible rather than gone, so the list keeps its space in the layout while hidden.
        box_details_experience_list.setVisibilityOrInvisible(true)
    }

    protected fun hideListOfResults() {
        box_details_experience_list.setVisibilityOrInvisible(false)
    }

    protected fun showNetworkUnavailable() {
        // Gone, so the network error layout takes no space when hidden.
        network_unavailability_layout.setVisibilityOrGone(true)
    }

    protected fun hideNetworkUnavailable() {
        network_unavailability_layout.setVisibilityOrGone(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        clearGlobalLayoutDisposable()
    }

    fun clearGlobalLayoutDisposable() {
        // Acts only on a live disposable; one that is already disposed stays referenced.
        if (globalLayoutDisposable != null && !globalLayoutDisposable!!.isDisposed) {
            globalLayoutDisposable?.dispose()
            globalLayoutDisposable = null
        }
    }

    open fun showLoading(show: Boolean) {
        Log.v(TAG, "showLoading $show")
        // The loading overlay and its progress indicator are always shown or hidden together.
        box_details_activities_loading.setVisibilityOrGone(show)
        box_details_activities_loading_progress.setVisibilityOrGone(show)
    }

    protected open fun showNoResults() {
        // The empty state also collapses the toolbar and locks scrolling, so the toolbar stays
        // collapsed.
        box_details_empty.setVisibilityOrGone(true)
        collapseToolbar()
        disableScrolling()
    }

    private fun updateDrawer(isInRetailMode : Boolean) {
        if (isInRetailMode) {
            lockDrawer()
            supportActionBar.setupToolbarBackButton()
        } else {
            unlockDrawer()
        }
    }

    // Each null argument leaves that property unchanged; for example, updateAppBarTitle(alpha =
    // 0.5f) changes only the title's alpha.
    protected fun updateAppBarTitle(text: String? = null, alpha: Float? = null, visibility: Boolean? = null) {
        toolbar_title.updateView(text, alpha, visibility)
    }

    private fun TextView.updateView(text: String? = null, alpha: Float? = null, visibility: Boolean? = null) {
        text?.let {
            this.text = it
        }
        updateView(alpha, visibility)
    }

    // A visibility of true shows the view and false makes it gone.
    private fun View.updateView(alpha: Float? = null, visibility: Boolean? = null) {
        alpha?.let {
            this.alpha = it
        }
        visibility?.let {
            setVisibilityOrGone(it)
        }
    }

    // Hook with an empty default; receives the absolute toolbar offset whenever it changes.
    open fun updateOffset(abs: Int) {
    }

    // Hook with an empty default; receives each new app bar state.
    open fun updateLastAppBarState(appBarState: State) {
    }

    protected fun updateTopImage(url: String? = null) {
        // A null url loads nothing, so the image keeps its current content; the placeholder is
        // used both while loading and on error.
        url?.let {

            val options = RequestOptions()
                .placeholder(R.drawable.ic_box_placeholder)
                .error(R.drawable.ic_box_placeholder)

            Log.v(TAG, "box_details_image $it")
            GlideUtils.loadImage(it, box_details_image, options)
        }
    }

    protected fun updateVoucherCode(text: String? = null, alpha: Float? = null, visibility: Boolean? = null) {
        box_details_voucher.updateView(text, alpha, visibility)
        // The icon gets the same alpha and visibility as the voucher text but no text.
        box_details_img_voucher.updateView(alpha, visibility)
    }

    protected fun updateExpirationDate(text: String? = null, alpha: Float? = null, visibility: Boolean? = null) {
        box_details_expire.updateView(text, alpha, visibility)
        // The expiry icon follows the expiry text's alpha and visibility.
        box_details_img_expire.updateView(alpha, visibility)
    }

    protected val appBarStateChangeListener = object : AppBarStateChangeListener() {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            super.onOffsetChanged(appBarLayout, verticalOffset)
            Log.i(TAG, "OnOffsetChangedListener ${verticalOffset} - > ${box_details_appbar.totalScrollRange}")
            // The offset is zero or negative as the bar collapses. For example, -120 becomes 120
            // and is forwarded only if lastOffset is not already 120.
            val abs = Math.abs(verticalOffset)
            if (abs != lastOffset) {
                lastOffset = abs
                updateOffset(abs)
            }
        }

        override fun onStateChanged(appBarLayout: AppBarLayout, appBarState: State) {
            Log.i(TAG, "OnOffsetChangedListener state: $appBarState")
            // Only transitions are forwarded; repeated reports of the same state are dropped.
            if (appBarState != lastAppBarState) {
                lastAppBarState = appBarState
                updateLastAppBarState(appBarState)
            }
        }
    }

    private val offsetObserver by lazy {
        object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                // Only a positive offset, meaning the bar has started to collapse, releases the
                // layout disposable; null and 0 are ignored.
                if (t != null && t > 0) {
                    clearGlobalLayoutDisposable()
                }
            }
        }
    }
}
