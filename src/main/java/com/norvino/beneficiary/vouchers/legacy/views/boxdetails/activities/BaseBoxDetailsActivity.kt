/*
 * Base screen for box details: it inflates the shared layout, sets up the app bar, fills the
 * voucher, expiry, title and image views, and routes refresh events from a BoxDetailsViewModel
 * subclass. onCreate sets the layout and toolbar, then, unless shouldSkipSetup says otherwise,
 * runs loadInitialData and setupObservers, which subclasses can override as hooks. App bar offsets
 * and collapse states flow through appBarListener into the open onScrollOffsetChanged and
 * onAppBarStateChanged hooks, and each hook fires only when its value changes. loadActivities
 * sends whatever voucher id readIntentIds stored, and that id is empty until readIntentIds runs.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.norvino.beneficiary.common_ui.utils.ImageLoader
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.common_ui.utils.viewClicks
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.VoucherId
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.utils.AppBarStateChangeListener
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.utils.AppBarStateChangeListener.AppBarState
import customer.CustomerDetailsViewModel
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_box_details.*
import org.koin.android.ext.android.inject
import res.DrawableRes
import res.LayoutIds
import viewmodel.BoxDetailsViewModel

@SuppressLint("Registered")
abstract class BaseBoxDetailsActivity<T : BoxDetailsViewModel> :
    BaseNorvinoBehaviourActivity<T>() {

    /**
     * Resolved lazily through Koin on first use; only showBoxMenu uses it.
     */
    private val presenter: CustomerDetailsViewModel by inject()

    private var subscription: Disposable? = null
    /**
     * Set only by readIntentIds and empty until then; loadActivities sends it as it is.
     */
    protected var currentVoucherId = ""
        private set
    /**
     * Starts as EXPANDED, so an initial EXPANDED report does not reach onAppBarStateChanged; only
     * a different state does.
     */
    protected var appBarState = AppBarState.EXPANDED
    /**
     * Absolute app bar offset in pixels, kept so that onScrollOffsetChanged fires only when the
     * offset changes.
     */
    protected var scrollOffset = 0

    // Disposes the current subscription once a positive value is observed
    private val scrollObserver by lazy {
        Observer<Int> { offset ->
            if (offset != null && offset > 0) {
                disposeSubscription()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.activity_box_details)
        title = ""
        // The layout must be set first, since the toolbar and every other view here are looked up
        // from it.
        setSupportActionBar(pretend_toolbar)
        // When shouldSkipSetup returns true, neither the initial data hook nor the observers run
        // for this creation.
        if (!shouldSkipSetup()) {
            loadInitialData()
            setupObservers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends any live subscription so it does not outlive the screen.
        disposeSubscription()
    }

    override fun onBackPressed() {
        // Fragments on the back stack are popped one at a time first; only when none are left does
        // the view model decide what back means. The default back handling is never called.
        when {
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            else -> viewModel().onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button acts as back only when the app state enables home; otherwise
        // the default handling decides.
        return if (item.itemId == android.R.id.home
            && store().state()
                .app()
                .isHomeEnabled()
        ) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    protected open fun setupObservers() {
        observeViewModel()
    }

    open fun observeViewModel() {
        // Any refresh event, whatever its value, makes the screen re-read activitiesEnabled.
        viewModel().refreshEvents().observe(this, Observer { onActivitiesStateChanged() })

        // Clicks on the voucher icon reach the view model as a stream.
        viewModel().bindVoucherClicks(box_details_img_voucher.viewClicks())
    }

    protected open fun loadInitialData() {
        // Delegates to onLoadInitialData, which does nothing unless a subclass overrides it.
        onLoadInitialData()
    }

    open fun onLoadInitialData() {

    }

    private val appBarListener = object : AppBarStateChangeListener() {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
            super.onOffsetChanged(appBarLayout, offset)
            Logger.debug(TAG, "OnOffsetChangedListener $offset - > ${box_details_appbar.totalScrollRange}")
            // AppBarLayout reports zero when fully expanded and negative values as it collapses,
            // so the absolute value gives the pixels scrolled; for example -120 becomes 120, and a
            // repeated 120 is ignored.
            with(Math.abs(offset)) {
                if (this != scrollOffset) {
                    scrollOffset = this
                    onScrollOffsetChanged(scrollOffset)
                }
            }
        }

        override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarState) {
            Logger.debug(TAG, "OnOffsetChangedListener state: $state")
            // Repeated reports of the same state are dropped.
            if (state != appBarState) {
                appBarState = state
                onAppBarStateChanged(appBarState)
            }
        }

    }

    open fun onAppBarStateChanged(appBarState: AppBarState) {}

    open fun onScrollOffsetChanged(scrollOffset: Int) {}

    /**
     * The voucher id extra must be present, because a missing one fails the cast. The box product
     * id may be null.
     */
    protected fun readIntentIds(intent: Intent): Pair<String, String?> {
        currentVoucherId = intent.getStringExtra(EXTRA_CURRENT_VOUCHER_ID) as VoucherId
        val currentBoxProductId = intent.getStringExtra(EXTRA_CURRENT_BOX_PRODUCT_ID)
        return Pair(currentVoucherId, currentBoxProductId)
    }

    /* IMPLEMENTATIONS */

    override fun showLoading(show: Boolean) {
        Logger.info(TAG, "showLoading $show")
        // The loading overlay and its progress indicator both follow the same flag.
        box_details_activities_loading.setVisible(show)
        box_details_activities_loading_progress.setVisible(show)
    }

    private fun setAppBarBehavior(appbar: AppBarLayout) {
        val params = appbar.layoutParams as CoordinatorLayout.LayoutParams
        // A default Behavior is installed when the layout has none, so the drag callback always
        // has a behavior to attach to.
        if (params.behavior == null) {
            params.behavior = AppBarLayout.Behavior()
        }
        val behavior = params.behavior as AppBarLayout.Behavior
        // With dragging refused, the user can no longer move the app bar by dragging it directly.
        behavior.setDragCallback(AppBarBehaviorCallback())
    }

    /**
     * Not called from onCreate; a subclass must call it after the content view exists. Nested
     * scrolling is turned off on the experience list, so its scrolls do not drive the app bar.
     */
    protected fun setupViews() {
        box_details_experience_list.isNestedScrollingEnabled = false
        setAppBarBehavior(box_details_appbar)
        box_details_appbar.addOnOffsetChangedListener(appBarListener)
    }

    /**
     * An argument left null keeps that property as it is; title, alpha and visibility are applied
     * independently.
     */
    protected fun updateToolbarTitle(title: String?,
                                     alpha: Float?,
                                     visibility: Boolean?) {
        val textView = toolbar_title
        textView.let {
            applyTextViewState(it, title, alpha, visibility)
        }
    }

    private fun applyViewState(view: View,
                       alpha: Float?,
                       visibility: Boolean?) {
        view.let {
            alpha?.let { value ->
                it.setAlpha(value)
            }
            visibility?.let { value ->
                it.setVisible(value)
            }
        }
    }

    /**
     * Text is set only for a non-null title; alpha and visibility are then handled by
     * applyViewState.
     */
    private fun applyTextViewState(textView: TextView,
                                   title: String?,
                                   alpha: Float?,
                                   visibility: Boolean?) {
        textView.let {
            title?.let { value ->
                it.text = value
            }
            applyViewState(textView, alpha, visibility)
        }
    }

    /**
     * The voucher text and its icon share alpha and visibility; for example,
     * updateVoucherCode(alpha = 0.5f) fades both to half and keeps the text and visibility.
     */
    protected fun updateVoucherCode(title: String? = null,
                                    alpha: Float? = null,
                                    visibility: Boolean? = null) {
        val textView = box_details_voucher
        textView.let {
            applyTextViewState(it, title, alpha, visibility)
        }
        val imageView = box_details_img_voucher
        imageView.let {
            applyViewState(it, alpha, visibility)
        }
    }

    /**
     * Follows the same pattern as updateVoucherCode, for the expiry text and its icon.
     */
    protected fun updateExpirationDate(title: String? = null,
                                       alpha: Float? = null,
                                       visibility: Boolean? = null) {
        val textView = box_details_expire
        textView.let {
            applyTextViewState(it, title, alpha, visibility)
        }
        val imageView = box_details_img_expire
        imageView.let {
            applyViewState(it, alpha, visibility)
        }
    }

    protected fun loadBoxImage(url: String?) {
        // A null url loads nothing and leaves the image view as it is; otherwise the placeholder
        // drawable is set on the request options before loading.
        url?.let {
            val requestOptions = RequestOptions()
                .d0(DrawableRes.ic_box_placeholder)
                .h(DrawableRes.ic_box_placeholder)
            Logger.info(TAG, "box_details_image $url")
            ImageLoader.load(url, box_details_image, requestOptions)
        }
    }

    protected fun showBoxMenu(anchorView: ImageView, currentBox: Box) {
        presenter.showBoxMenu(anchorView, currentBox)
    }

    /* CLEANERS */

    private fun disposeSubscription() {
        // A null subscription yields null rather than false, so nothing happens; a subscription
        // that is already disposed is left in place.
        if (subscription?.isDisposed == false) {
            subscription?.dispose()
            subscription = null
        }
    }

    /* EVENTS */

    private fun BaseBoxDetailsActivity<T>.onActivitiesStateChanged() {
        // A null activitiesEnabled value skips both branches.
        viewModel().activitiesEnabled().value?.also {
            when (it) {
                true -> {
                    loadActivities()
                }
                else -> {
                    // When activities are disabled, the retrieveActivities action is reset before
                    // the view model is told.
                    store().resetAction("retrieveActivities")
                    viewModel().onActivitiesDisabled()
                }
            }
        }
    }

    private fun loadActivities() {
        // The action is reset right before retrieveActivities runs for currentVoucherId, and
        // progress is shown afterwards.
        store().resetAction("retrieveActivities")
        retrieveActivities(currentVoucherId)
        showProgress()
    }

    // Keeps the app bar from being dragged directly
    class AppBarBehaviorCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return false
        }
    }

    companion object {
        private const val TAG = "BaseBoxDetailsActivity"
        /**
         * These are the intent extra keys that readIntentIds reads; callers starting a subclass
         * put the ids under these keys.
         */
        const val EXTRA_CURRENT_VOUCHER_ID = "BaseBoxDetailsActivity.currentVoucherId"
        const val EXTRA_CURRENT_BOX_PRODUCT_ID = "BaseBoxDetailsActivity.currentBoxProductId"
    }

}
