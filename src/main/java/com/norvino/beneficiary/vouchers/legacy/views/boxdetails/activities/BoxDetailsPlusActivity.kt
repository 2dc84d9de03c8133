/*
 * Hosts a two-page results screen for one box: an "All" list and a "Plus" list in a ViewPager,
 * under a custom header with tabs, date and filter. onCreate inflates the layout, then sets up the
 * toolbar and tabs, forwards clicks to BoxDetailsPlusViewModel, and creates the pager adapter.
 * Only then does it subscribe to the view model's LiveData, so most later UI changes are driven by
 * those observers. The inflated options menu is pushed into menuLiveData and combined with
 * view-model state to set the favourites and sort items. UiEvents become launches of other screens
 * in createEventHandler, and the refine-search result comes back through onActivityResult under
 * request code 1000.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import actions.SortAction
import adapters.BoxDetailsPlusPagerAdapter
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import behaviours.ConnectivityNavigationBehaviour
import boxes.hasPlusActivities
import boxes.isDateRequired
import boxes.isPickUpDropOff
import boxes.selectedBox
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.beneficiary.common_ui.utils.clickObservable
import com.norvino.beneficiary.common_ui.utils.gone
import com.norvino.beneficiary.common_ui.utils.setMargins
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.common_ui.utils.show
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.BoxesActions
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.fragments.BottomSheetBedBanksDatesNotAvailableFragment
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.fragments.BottomSheetExtraNightsFragment
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.models.BoxDetailsPlusParameters
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchResult
import eventhandling.DelegatingEventHandler
import eventhandling.EventHandler
import events.UiEvent
import extensions.safeLet
import factories.BaseViewModelFactory
import favourites.FavouriteUpdate
import favourites.FavouriteUpdate.Error.ErrorResponseFromApi
import favourites.FavouriteUpdate.Error.FavouriteError
import favourites.FavouriteUpdate.Error.NoConnectivityError
import favourites.FavouriteUpdate.Error.UnfavouriteError
import features.isPlusEnabled
import fonts.FontCache
import intents.ActivityDetailsIntent
import intents.OfferDetailsIntent
import intents.RefineSearchIntent
import items.EmptyItem
import launching.LaunchOptions
import listeners.PlusFilterListener
import maps.MapIntent
import navigation.BoxDataSource
import navigation.Navigator
import org.koin.android.ext.android.inject
import providers.ConnectivityProvider
import providers.NavigationProvider
import repositories.SessionRepository
import res.ColorRes
import res.DimenRes
import res.DrawableRes
import res.FontRes
import res.IdRes
import res.LayoutIds
import res.MenuRes
import res.StringRes
import rxutils.throttleClicks
import screens.Screen
import snackbars.CustomSnackbar
import tabs.Tab
import textformat.toStyledText
import tracking.ResultsTracker
import ui.combineFour
import ui.combineFourNonNull
import ui.combineTwo
import ui.combineTwoNonNull
import ui.distinctUntilChangedBy
import ui.nonNull
import ui.updateValue
import viewmodels.BoxDetailsPlusViewModel
import viewutils.ToolbarTheme
import viewutils.applyTheme
import viewutils.childViews
import viewutils.showOrHide

/**
 * Implements PlusFilterListener so a plus filter change is passed straight to the view model; the
 * views are updated from view-model state through the observers registered in observeViewModel.
 */
class BoxDetailsPlusActivity : BaseNorvinoBehaviourActivity<BoxDetailsPlusViewModel>(), PlusFilterListener {

    /**
     * Created in setupViewPager; every use is null-safe, so adapter updates are skipped rather
     * than failing when it is not set.
     */
    private var pagerAdapter: BoxDetailsPlusPagerAdapter? = null
    /**
     * Koin lazies: each dependency is resolved on its first .value access, not when the activity
     * is constructed.
     */
    private val boxesActionsLazy = inject<BoxesActions>()
    /**
     * Read by isPlusEnabled when the headerState observer chooses how many pages the pager shows.
     */
    private val filterStoreLazy = inject<SessionRepository>()
    private val navigatorLazy = inject<Navigator>()
    private val dataSourceLazy = inject<BoxDataSource>()
    /**
     * Holds the menu inflated in onCreateOptionsMenu; the menu observers in observeViewModel read
     * their menu items from this value rather than from the activity.
     */
    private val menuLiveData = MutableLiveData<Menu>()
    /**
     * Written only by the sort icon animation's end listener; onOptionsItemSelected uses it to
     * decide whether the sort item sends a sort action or acts as the more button.
     */
    private var sortActive = false
    /**
     * Kept for the sort dialog most recently opened; replaced through setSortDisposable and
     * disposed in onDestroy.
     */
    private var sortDisposable: yu.b_2? = null

    /**
     * Both managers live for the whole activity instance and are handed to the pager adapter; the
     * activity keeps them to scroll the lists and to read their first visible positions.
     */
    private val plusLayoutManager = LinearLayoutManager(this)
    private val allLayoutManager = LinearLayoutManager(this)
    /**
     * Each sort icon swap gets a new set. The previous one is stopped before it is replaced.
     */
    private var tabAnimatorSet = AnimatorSet()

    /**
     * Takes the latest connectivity flag from the display-data observer; paired with
     * loadingSubject to decide whether the header is enabled.
     */
    private val connectivitySubject = rv.a_2.r0<Boolean>()

    /**
     * Takes the flag passed to showLoading; the header is enabled only while connected and not
     * loading.
     */
    private val loadingSubject = rv.a_2.r0<Boolean>()

    /**
     * Throws IllegalStateException when the intent lacks the parameters extra, so neither creation
     * nor onNewIntent can proceed without them.
     */
    protected fun parseIntentParameters(intent: Intent): BoxDetailsPlusParameters =
        intent.getParcelableExtra(BOX_DETAILS_PLUS_PARAMETERS)
            ?: throw IllegalStateException("missing $BOX_DETAILS_PLUS_PARAMETERS")

    override fun createViewModel(): BoxDetailsPlusViewModel {
        // Parsed on every call. ViewModelProviders returns the existing view model after a
        // configuration change, so creator only runs the first time, while setParameters below is
        // applied to whichever instance is returned.
        val bookingParameters = parseIntentParameters(intent)

        val creator = { BoxDetailsPlusViewModel(application, bookingParameters, javaClass.simpleName) }
        return ViewModelProviders.of(this, BaseViewModelFactory(creator)).get(BoxDetailsPlusViewModel::class.java).apply {
            setParameters(bookingParameters)
        }
    }

    /**
     * Reloads only when a network is available; otherwise the retry does nothing.
     */
    override fun onRetry() {
        if (isNetworkAvailable()) {
            viewModel.reload()
        }
    }

    /**
     * Each listed event launches or navigates and returns true; any other event returns false and
     * is left unhandled here.
     */
    override fun createEventHandler(): EventHandler = DelegatingEventHandler(this) { event: UiEvent ->
        when (event) {
            is UiEvent.Clear -> {
                dataSourceLazy.value.clear()
                true
            }
            is UiEvent.OpenActivityDetails -> {
                ActivityDetailsIntent(
                    this,
                    event.activityId,
                    parameters = event.parameters,
                    origin = BoxDetailsPlusActivity::class.simpleName
                ).launch()
                true
            }
            is UiEvent.OpenMap -> {
                MapIntent(this, event.parameters).launch()
                true
            }
            is UiEvent.OpenFavourites -> {
                navigatorLazy.value.navigateTo(Screen.Section.FAVOURITES)
                true
            }
            is UiEvent.OpenOffer -> {
                OfferDetailsIntent(this, event.offerId, event.parameters, BoxDetailsPlusActivity::class.simpleName).launch()
                true
            }
            is UiEvent.OpenRefineSearch -> {
                // Request code 1000 is matched in onActivityResult, which routes the returned data
                // to handleRefineSearchResult.
                RefineSearchIntent(this, event.parameters).launch(LaunchOptions(1000))
                true
            }
            else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.box_details_plus)

        // Order matters: the content view must be set before any findViewById, and setupViewPager
        // runs before observeViewModel so pagerAdapter exists when the first observer callbacks
        // arrive.
        setupToolbar()
        bindViewModelActions()
        setupViewPager()
        observeViewModel()
    }

    private fun setupToolbar() {
        val boxDetailsPlusToolbar = findViewById<Toolbar>(IdRes.box_details_plus_header_toolbar)
        setSupportActionBar(boxDetailsPlusToolbar)
        supportActionBar?.let { actionBar -> actionBar.applyTheme(ToolbarTheme.DARK) }
        supportActionBar?.C(null)
        supportActionBar?.w(true)
        // Turns on CHANGING transitions so size changes inside the header container animate; this
        // relies on the container already having a LayoutTransition, since a null one would throw
        // on apply.
        val headerLayoutTransition =
            findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).layoutTransition.apply {
                enableTransitionType(LayoutTransition.CHANGING)
            }
        findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).let {
            it.layoutTransition = headerLayoutTransition
        }
        setupTabs()
    }

    private fun setupTabs() {
        // Labels are styled text. The All tab starts with the bold face and the Plus tab with the
        // regular one, which matches page 0 being the initial page until updateTabLayout restyles
        // them.
        findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_plus).let {
            it.text = getString(StringRes.plus_plus_tab).toStyledText()
        }
        findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_all).let {
            it.text = getString(StringRes.plus_all_tab).toStyledText()
        }

        findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_all).let {
            it.typeface = FontCache.getFont(this, FontRes.din_comp_bold)
        }

        findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_plus).let {
            it.typeface = FontCache.getFont(this, FontRes.din_comp)
        }

        // Same CHANGING transition on the tab row, so layout changes inside it, such as the
        // underline moving in updateTabLayout, can animate.
        val tabLayoutTransition =
            findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout).layoutTransition.apply {
                enableTransitionType(LayoutTransition.CHANGING)
            }
        findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout).let {
            it.layoutTransition = tabLayoutTransition
        }
    }

    private fun bindViewModelActions() {
        // Four click streams go to the view model in a fixed order: map FAB, header container, All
        // tab area, Plus tab area; swapping arguments would swap their meaning.
        viewModel.bindClicks(
            findViewById<FloatingActionButton>(IdRes.box_details_map_fab).clickObservable(),
            findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).clickObservable(),
            findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_all_clickable).clickObservable(),
            findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_plus_clickable).clickObservable()
        )
    }

    private fun setupNavigationHandler() {
        // The behaviour is added at index 0 only when the view model offers both a
        // NavigationProvider and a ConnectivityProvider; with either missing, nothing is added.
        val navigationProvider = viewModel.behaviourProviders.filterIsInstance<NavigationProvider>().firstOrNull()
        val connectivityProvider = viewModel.behaviourProviders.filterIsInstance<ConnectivityProvider>().firstOrNull()
        safeLet(navigationProvider, connectivityProvider) { navigation: NavigationProvider, connectivity: ConnectivityProvider ->
            addBehaviour(ConnectivityNavigationBehaviour(this, connectivity, navigation), 0)
        }
    }

    /**
     * Forwards every value from either source, so the observer sees the latest update from
     * whichever source changed last.
     */
    private fun <T> mergeLiveData(first: LiveData<T>, second: LiveData<T>): LiveData<T> {
        val mediator = MediatorLiveData<T>()
        mediator.addSource(first) { value -> mediator.value = value }
        mediator.addSource(second) { value -> mediator.value = value }
        return mediator
    }

    /**
     * Jumps straight to far-away cards, then scrolls again after 150 ms. Example: with
     * smoothScrollLimit 10, first fully visible item 2 and position 40, the distance 38 exceeds
     * 10, so it jumps at once and scrolls again later; for position 5 only the delayed scroll
     * runs.
     */
    private fun scrollToCardPosition(position: Int) {
        val layoutManager = plusLayoutManager
        if (Math.abs(position - layoutManager.findFirstCompletelyVisibleItemPosition()) > boxesActionsLazy.value.smoothScrollLimit) {
            Logger.debug("BoxDetailsPlusActivity", "positionCardList scrollTo position($position)")
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
        Handler().postDelayed({
            // The bounds check uses the item count when the delayed block runs, so a list that
            // shrank in the meantime is not scrolled out of range, and negative positions are
            // ignored.
            if (position < layoutManager.itemCount && position >= 0) {
                Logger.debug("BoxDetailsPlusActivity", "positionCardList smoothScrollTo position($position)")
                plusLayoutManager.scrollToPosition(position)
            }
        }, 150)
    }

    /**
     * Pages are found by tag inside the pager, so this and the similar helpers below do nothing
     * while the tagged page view does not exist; each toggles one child of the normal page or the
     * plus page.
     */
    private fun setNormalNoResultsVisible(visible: Boolean) {
        findViewById<ViewPager>(IdRes.box_details_plus_view_pager).let {
            it?.findViewWithTag<View>("NormalListViewPagerTag")?.findViewById<View>(IdRes.box_details_plus_normal_no_results)
                ?.let {
                    it.setVisible(visible)
                }
        }
    }

    private fun setNormalLoadingVisible(visible: Boolean) {
        findViewById<ViewPager>(IdRes.box_details_plus_view_pager).let {
            it?.findViewWithTag<View>("NormalListViewPagerTag")?.findViewById<View>(IdRes.box_details_plus_normal_loading_view)
                ?.let {
                    it.setVisible(visible)
                }
        }
    }

    private fun setNetworkUnavailableVisible(visible: Boolean) {
        findViewById<LinearLayout>(IdRes.network_unavailability_layout).let {
            it.setVisible(visible)
        }
    }

    private fun setPlusLoadingVisible(visible: Boolean) {
        findViewById<ViewPager>(IdRes.box_details_plus_view_pager).let {
            it?.findViewWithTag<View>("PlusListViewPagerTag")?.findViewById<View>(IdRes.box_details_plus_plus_loading_view)
                ?.let {
                    it.setVisible(visible)
                }
        }
    }

    private fun setNormalRecyclerVisible(visible: Boolean) {
        findViewById<ViewPager>(IdRes.box_details_plus_view_pager).let {
            it?.findViewWithTag<View>("NormalListViewPagerTag")?.findViewById<View>(IdRes.box_details_plus_normal_recycler_view)
                ?.let { it.setVisible(visible) }
        }
    }

    /**
     * Enables or disables the header container, date and filter together; driven by the
     * connectivity and loading pair in observeViewModel.
     */
    private fun setHeaderEnabled(enabled: Boolean) {
        findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).isEnabled = enabled
        findViewById<TextView>(IdRes.box_details_plus_header_date).isEnabled = enabled
        findViewById<TextView>(IdRes.box_details_plus_header_filter).isEnabled = enabled
    }

    /**
     * Toggles the normal list's loading view and passes the same flag to loadingSubject, which
     * keeps the header disabled while loading.
     */
    fun showLoading(show: Boolean) {
        Logger.verbose("BoxDetailsPlusActivity", "showLoading $show")
        setNormalLoadingVisible(show)
        loadingSubject.e(show)
    }

    override fun onPlusFilterChanged(active: Boolean?) {
        viewModel.setPlusFilter(active)
    }

    /**
     * Registers every observer with this activity as lifecycle owner, so callbacks stop when the
     * activity is no longer active and none need removing by hand.
     */
    fun observeViewModel() {
        combineFourNonNull(
            nonNull(menuLiveData),
            nonNull(viewModel.showFavouritesMenu),
            nonNull(viewModel.hideSortMenu),
            nonNull(viewModel.sortMenuShown)
        ).observe(this) { quadruple ->
            val (optionsMenu, showFavourites, hideSortMenu, sortMenuShown) = quadruple
            // Favourites follows showFavouritesMenu and sort is hidden when hideSortMenu is true.
            // When favourites is hidden and sort is shown, the header width is set to -1 and it
            // gets the default end margin; otherwise it keeps its measured width and loses the end
            // margin.
            optionsMenu.findItem(IdRes.action_favourites_box_details_sort_menu)?.isVisible = showFavourites
            optionsMenu.findItem(IdRes.action_sort)?.isVisible = !hideSortMenu
            if (!showFavourites && !hideSortMenu) {
                setHeaderWidth(-1)
                findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container)
                    .setMargins(end = DimenRes.default_margin)
            } else {
                setHeaderWidth(findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).width)
                findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).setMargins(end = null)
            }
            // Passes the sort-menu state on to the list pages.
            pagerAdapter?.setSortMenuShown(sortMenuShown)
        }

        combineTwoNonNull(nonNull(menuLiveData), viewModel.favourites).observe(this) { pair ->
            val (optionsMenu, favourites) = pair
            // Filled heart when at least one favourite exists, outline when the list is empty.
            optionsMenu.findItem(IdRes.action_favourites_box_details_sort_menu)?.icon = getDrawable(
                if (favourites.isNotEmpty()) DrawableRes.ic_heart_filled else DrawableRes.ic_heart_outline
            )
        }

        combineFourNonNull(
            nonNull(menuLiveData),
            nonNull(viewModel.hasConnectivity),
            nonNull(viewModel.hideSortMenu),
            nonNull(viewModel.sortIconShown)
        ).observe(this) { quadruple ->
            val (optionsMenu, hasConnectivity, hideSortMenu, showSortIcon) = quadruple
            // Swaps the sort item in three steps: fade its view to alpha 0 over 200 ms, change
            // icon and state, then fade back to alpha 1 over 100 ms. Example: showSortIcon true
            // with no connectivity gives the sort selector icon, visible but disabled;
            // showSortIcon false gives the primary-tinted more icon, enabled and visible unless
            // hideSortMenu.
            val menuItem = optionsMenu.findItem(IdRes.action_sort)
            tabAnimatorSet.removeAllListeners()
            tabAnimatorSet.end()
            tabAnimatorSet.cancel()
            tabAnimatorSet = AnimatorSet()
            val animatedView = findViewById<Toolbar>(IdRes.box_details_plus_header_toolbar).findViewById<View>(IdRes.action_sort)
            val updateIconAnimator = ObjectAnimator.ofFloat(animatedView, "alpha", 0.0f)
            updateIconAnimator.apply {
                duration = 200L
                addListener(object : Animator.AnimatorListener {
                    // Icon, visibility, enabled state and sortActive change only here, after the
                    // fade-out, so the swap happens while the view is transparent.
                    override fun onAnimationEnd(animation: Animator?) {
                        if (showSortIcon) {
                            sortActive = true
                            menuItem?.icon = getDrawable(DrawableRes.ic_sort_selector)
                            menuItem?.isVisible = true
                            menuItem?.isEnabled = hasConnectivity
                        } else {
                            sortActive = false
                            menuItem?.icon = getDrawable(DrawableRes.ic_more)
                            menuItem?.icon?.setTint(getColor(ColorRes.colorPrimary))
                            menuItem?.isEnabled = true
                            menuItem?.isVisible = !hideSortMenu
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
            }

            val sortIconAppearAnimator = ObjectAnimator.ofFloat(animatedView, "alpha", 1.0f).apply {
                duration = 100L
            }

            tabAnimatorSet.playSequentially(
                updateIconAnimator,
                sortIconAppearAnimator
            )
            tabAnimatorSet.start()
        }

        viewModel.mapFabVisible.observe(this) { visible: Boolean? ->
            Logger.info("BoxDetailsPlusActivity", "getMapFabVisibility $visible")
            // Shown only for an explicit true; null counts as hidden.
            findViewById<FloatingActionButton>(IdRes.box_details_map_fab).showOrHide(visible == true)
        }

        nonNull(viewModel.extraNightsVisible).observe(this) { visible ->
            Logger.info("BoxDetailsPlusActivity", "getExtraNightVisibility $visible")
            // Every true value creates a new extra-nights fragment and passes it the extra-night
            // tag; false does nothing.
            if (visible) {
                BottomSheetExtraNightsFragment().K(
                    supportFragmentManager,
                    BOTTOM_SHEET_EXTRA_NIGHT_DIALOG_TAG
                )
            }
        }

        viewModel.bedBanksNoAvailability.observe(this) { activityName ->
            Logger.info("BoxDetailsPlusActivity", "getBedBanksNoAvailabilityWarning $activityName")
            // An existing fragment under the no-availability tag is reused before a new one is
            // built, and the call with the tag runs only when that dialog is not visible, so a
            // warning already on screen is not added again.
            val dialog =
                supportFragmentManager.findFragmentByTag(BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG)
                    as? BottomSheetDialogFragment
                    ?: BottomSheetBedBanksDatesNotAvailableFragment.newInstance(activityName)

            if (!dialog.isVisible) {
                dialog.K(
                    supportFragmentManager,
                    BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG
                )
            }
        }

        // Each request builds a new sort dialog.
        viewModel.sortDialogRequests.observe(this) { showSortDialog() }

        viewModel.searchParameters.observe(this) { state ->
            if (state != null) {
                // The fifth component is the count also checked in scrollToTopIfEmpty. Every
                // non-null state hides the network-unavailable view, and a count of 0 also clears
                // the pager and shows the loading view.
                val (_, _, _, _, count) = state
                setNetworkUnavailableVisible(false)
                if (count == 0) {
                    pagerAdapter?.clear()
                    showLoading(true)
                }
            }
        }

        // An empty observer still keeps this LiveData active for the activity's lifecycle; the
        // same holds for the other empty observers below.
        viewModel.activitiesList.observe(this) { }

        // The box takes part only through distinctUntilChangedBy on its search term and date, so
        // box changes re-run this block only when one of those changes; its value is then ignored.
        combineFour(
            nonNull(viewModel.displayData),
            distinctUntilChangedBy(viewModel.box) { box -> box?.filterInformation?.searchTerm to box?.date },
            nonNull(viewModel.hasConnectivity),
            nonNull(viewModel.selectedTab)
        ).observe(this) { data ->
            if (data != null) {
                val (displayData, _, hasConnectivity, selectedTab) = data
                // Connectivity reaches connectivitySubject on every emission, before displayData
                // is checked, so the header state updates even when displayData is null.
                connectivitySubject.e(hasConnectivity == true)
                Logger.verbose("BoxDetailsPlusActivity", "Update displayData size(${displayData?.activities?.size}) hasConnectivity($hasConnectivity)")

                if (displayData != null) {
                    // Exactly one item is the empty-or-loading case: an EmptyItem that is not
                    // loading hides the list and shows no results only on the All tab, while a
                    // loading EmptyItem hides both. One real item matches neither branch and
                    // leaves visibility unchanged; any other count, including 0, shows the list.
                    if (displayData.activities.size == 1) {
                        ResultsTracker.track(this)
                        val isEmptyItem = displayData.activities.first() is EmptyItem
                        if (isEmptyItem && !displayData.isLoading) {
                            setNormalRecyclerVisible(false)
                            setNormalNoResultsVisible(selectedTab == Tab.All)
                        } else if (isEmptyItem && displayData.isLoading) {
                            setNormalRecyclerVisible(false)
                            setNormalNoResultsVisible(false)
                        }
                    } else {
                        setupNavigationHandler()
                        setNormalRecyclerVisible(true)
                        setNormalNoResultsVisible(false)
                        // Scrolling to the top also needs a search count of 0, which
                        // scrollToTopIfEmpty checks.
                        if (viewModel.shouldScrollListToTop.value == true && hasConnectivity == true) {
                            scrollToTopIfEmpty()
                        }
                    }
                    // The adapter is cleared and refilled with the full list on every emission,
                    // then the loading view is hidden.
                    pagerAdapter?.clear()
                    pagerAdapter?.setActivities(displayData.activities)
                    showLoading(false)
                }

                // With no data and no connectivity, the FAB, list, no-results and loading views
                // are all hidden.
                if (displayData == null && hasConnectivity == false) {
                    findViewById<FloatingActionButton>(IdRes.box_details_map_fab).showOrHide(false)
                    setNormalRecyclerVisible(false)
                    setNormalNoResultsVisible(false)
                    showLoading(false)
                }
            }
        }

        // Either the de-duplicated box or updatedBox can drive this: the date and divider dot are
        // shown when the box needs a date or is pick-up/drop-off, otherwise both are hidden with
        // gone().
        mergeLiveData(
            distinctUntilChangedBy(viewModel.box) { box -> box?.filterInformation?.searchTerm to box?.date },
            viewModel.updatedBox
        ).observe(this) { box ->
            if (isDateRequired(box) || isPickUpDropOff(box)) {
                findViewById<View>(IdRes.box_details_plus_header_divider_dot).let {
                    it.show()
                }
                findViewById<TextView>(IdRes.box_details_plus_header_date).let {
                    it.show()
                }
            } else {
                findViewById<View>(IdRes.box_details_plus_header_divider_dot).let {
                    it.gone()
                }
                findViewById<TextView>(IdRes.box_details_plus_header_date).let {
                    it.gone()
                }
            }
        }

        // The header is enabled only while connected and not loading; for example, connected true
        // with loading true gives false. A null result leaves the header as it is.
        val headerEnabledDisposable = uu.h_2.l(connectivitySubject, loadingSubject) { isConnected: Boolean, isLoading: Boolean ->
            isConnected && !isLoading
        }.c0 { enabled: Boolean? ->
            if (enabled != null) {
                setHeaderEnabled(enabled)
            }
        }
        pv.a_2.a(headerEnabledDisposable, disposables)

        // Scrolls to the view model's current card, then hides the keyboard on each emission.
        nonNull(viewModel.currentActivityIndex).observe(this) { activityIndex: Int? ->
            Logger.info("BoxDetailsPlusActivity", "getCurrentActivityIndex $activityIndex")
            if (activityIndex != null) {
                scrollToCardPosition(activityIndex)
            }
            hideKeyboard()
        }

        viewModel.favouriteUpdates.observe(this) { reply ->
            handleFavouriteError(reply.error)
        }

        viewModel.refreshEvents.observe(this) { }

        viewModel.reloadEvents.observe(this) { }

        viewModel.selectedTab.observe(this) { selectedTab ->
            updateTabLayout(selectedTab)
        }

        combineTwo(viewModel.plusActivities, viewModel.selectedTab).observe(this) { pair ->
            val (activities, selectedTab) = pair

            Logger.verbose("BoxDetailsPlusActivity", "getLoadedPlusActivities $activities - selectedTab $selectedTab")
            // Null shows the empty state without a date error and clears the plus list. Otherwise
            // zero or one locality still counts as empty, so a single locality shows the empty
            // state while two or more fill the list; a non-null search term is passed as the date
            // error flag.
            if (activities == null) {
                updateEmptyState(true, selectedTab, false)
                pagerAdapter?.setPlusActivities(emptyList())
            } else {
                val (searchTerm, localities) = activities

                if (localities.size <= 1) {
                    updateEmptyState(true, selectedTab, searchTerm != null)
                    pagerAdapter?.setPlusActivities(emptyList())
                } else {
                    updateEmptyState(false, selectedTab, searchTerm != null)
                    pagerAdapter?.setPlusActivities(localities)
                }

                // Resets allLayoutManager's list to its first item only when the view model asks
                // for it and the activities are non-null.
                if (viewModel.shouldScrollPlusListToTop.value == true) {
                    allLayoutManager.scrollToPosition(0)
                }
            }
        }

        viewModel.plusLoading.observe(this) { visible ->
            setPlusLoadingVisible(visible)
        }

        viewModel.plusTabVisible.observe(this) { visible ->
            setPlusTabVisible(visible)
        }

        viewModel.resetEvents.observe(this) { }

        viewModel.headerState.observe(this) { state ->
            if (state != null) {
                // showShow forces one page. Otherwise two pages need plus activities in the box
                // and the plus feature enabled in the session repository. The tab row is hidden
                // first and shown again only where hasConnectivity is false and both conditions
                // hold.
                val (hasConnectivity, showShow, box) = state

                setViewPagerVisible(!hasConnectivity)
                setNetworkUnavailableVisible(hasConnectivity)

                findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout).gone()

                if (showShow) {
                    pagerAdapter?.setPageCount(1)
                } else {
                    if (hasConnectivity) {
                        if (hasPlusActivities(box) && isPlusEnabled(filterStoreLazy.value)) {
                            pagerAdapter?.setPageCount(2)
                        } else {
                            pagerAdapter?.setPageCount(1)
                        }
                    } else {
                        if (hasPlusActivities(box) && isPlusEnabled(filterStoreLazy.value)) {
                            findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout).show()
                            pagerAdapter?.setPageCount(2)
                        } else {
                            pagerAdapter?.setPageCount(1)
                        }
                    }
                }
            }
        }

        // finish the activity when the view model requests it
        nonNull(viewModel.finishRequests).observe(this) { if (!isFinishing) finish() }
    }

    /**
     * Shows or hides the whole tab row.
     */
    private fun setPlusTabVisible(visible: Boolean) {
        findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout).let {
            it.setVisible(visible)
        }
    }

    private fun setViewPagerVisible(visible: Boolean?) {
        findViewById<ViewPager>(IdRes.box_details_plus_view_pager).let {
            it.setVisible(visible)
        }
    }

    /**
     * Moves the underline by cloning the tab row's constraints, reconnecting them and applying
     * them back. For All it spans the All label; for Plus it runs from the plus icon's start to
     * the Plus label's end. A null tab matches no branch, so the cloned constraints are reapplied
     * unchanged and the page stays as it is.
     */
    private fun updateTabLayout(selectedTab: Tab?) {
        val set = ConstraintSet()
        // Clone the constraints from an existing layout
        set.clone(findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout))

        when (selectedTab) {
            Tab.All -> {
                findViewById<ViewPager>(IdRes.box_details_plus_view_pager).setCurrentItem(0, true)
                // Reports whether plusLayoutManager's first visible item is past position 0, after
                // selecting page 0 with smooth scrolling.
                notifyTabScrollState(plusLayoutManager.findFirstVisibleItemPosition() > 0)
                findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_all).setTypeface(FontCache.getFont(this, FontRes.din_comp), Typeface.BOLD)
                findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_plus).setTypeface(FontCache.getFont(this, FontRes.din_comp), Typeface.NORMAL)
                set.connect(findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.START, findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_all).id, ConstraintSet.START)
                set.connect(findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.END, findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_all).id, ConstraintSet.END)
                set.connect(findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            Tab.Plus -> {
                // The adapter is notified before switching to page 1, so the plus page is
                // refreshed as it becomes current.
                pagerAdapter?.notifyDataSetChanged()
                findViewById<ViewPager>(IdRes.box_details_plus_view_pager).setCurrentItem(1, true)
                // Reports whether allLayoutManager's first visible item is past position 0.
                notifyTabScrollState(allLayoutManager.findFirstVisibleItemPosition() > 0)
                findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_plus).setTypeface(FontCache.getFont(this, FontRes.din_comp), Typeface.BOLD)
                findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_all).setTypeface(FontCache.getFont(this, FontRes.din_comp), Typeface.NORMAL)
                set.connect(findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.START, findViewById<ImageView>(IdRes.box_details_plus_header_tablayout_tab_plus_icon).id, ConstraintSet.START)
                set.connect(findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.END, findViewById<TextView>(IdRes.box_details_plus_header_tablayout_tab_plus).id, ConstraintSet.END)
                set.connect(findViewById<View>(IdRes.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }

        // Apply the changes
        set.applyTo(findViewById<ConstraintLayout>(IdRes.box_details_plus_header_tablayout))
    }

    /**
     * Passes the scrolled flag to the view model.
     */
    private fun notifyTabScrollState(isScrolled: Boolean) {
        viewModel.setListScrolled(isScrolled)
    }

    private fun setupViewPager() {
        // Maps swipes back to tabs: position 0 is All, 1 is Plus, and any other position selects
        // null.
        val pageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                viewModel.selectTab(
                    when (position) {
                        0 -> Tab.All
                        1 -> Tab.Plus
                        else -> null
                    }
                )
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }
        // The adapter gets both layout managers and the view model, so its pages share the
        // managers the activity scrolls.
        pagerAdapter = BoxDetailsPlusPagerAdapter(plusLayoutManager, allLayoutManager, viewModel)
        findViewById<ViewPager>(IdRes.box_details_plus_view_pager).let {
            it.adapter = pagerAdapter
            it.offscreenPageLimit = 0
            it.addOnPageChangeListener(pageListener)
        }
    }

    private fun updateEmptyState(isEmpty: Boolean, selectedTab: Tab?, dateError: Boolean) {
        // Both views are found in the page tagged PlusListViewPagerTag: the refine-results view
        // acts as the empty state and the plus recycler as the content.
        val allTabEmptyState = findViewById<ViewPager>(IdRes.box_details_plus_view_pager)
            ?.findViewWithTag<View>("PlusListViewPagerTag")
            ?.findViewById<View>(IdRes.box_details_refine_results)
        val plusTabEmptyState = findViewById<ViewPager>(IdRes.box_details_plus_view_pager)
            ?.findViewWithTag<View>("PlusListViewPagerTag")
            ?.findViewById<View>(IdRes.box_details_plus_plus_recycler_view)

        val emptyTitle = allTabEmptyState?.findViewById<TextView>(IdRes.box_details_refine_results_empty_description)
        val emptyImage = allTabEmptyState?.findViewById<ImageView>(IdRes.box_details_refine_results_empty_image)

        // The empty state is shown only when the list is empty and the Plus tab is selected; the
        // date error picks the no-results text and image instead of the no-filters ones. Every
        // other case shows the recycler and hides the empty state.
        when {
            isEmpty && selectedTab == Tab.Plus -> {
                if (dateError) {
                    emptyTitle?.text = getString(StringRes.plus_all_tab_plus_no_results).toStyledText()
                    emptyImage?.setImageDrawable(getDrawable(DrawableRes.ic_icon_all_no_results))
                } else {
                    emptyTitle?.text = getString(StringRes.plus_no_filters_description).toStyledText()
                    emptyImage?.setImageDrawable(getDrawable(DrawableRes.ic_icon_sbx_plus_no_results))
                }
                allTabEmptyState?.let { it.show() }
                plusTabEmptyState?.let { it.gone() }
            }
            else -> {
                plusTabEmptyState?.let { it.show() }
                allTabEmptyState?.let { it.gone() }
            }
        }
    }

    /**
     * Add and remove failures show a snackbar with the matching message and restore the item's
     * favourite state through revertFavourite. No connectivity restores it without a snackbar and
     * dispatches NoNetworkAction. An API error response changes nothing here, and a null error is
     * ignored.
     */
    private fun handleFavouriteError(errorReason: FavouriteUpdate.Error?) {
        if (errorReason != null) {
            when (errorReason) {
                is UnfavouriteError -> {
                    CustomSnackbar.make(findViewById<View>(android.R.id.content) as ViewGroup, 0, LayoutIds.snackbar_favourites_error_layout)
                        .withText(getString(StringRes.favourites_error_bar_remove_message), IdRes.snackbar_favourites_error_text)
                        .show()

                    pagerAdapter?.revertFavourite(errorReason.activityId, errorReason.isFavourite)
                }
                is FavouriteError -> {
                    CustomSnackbar.make(findViewById<View>(android.R.id.content) as ViewGroup, 0, LayoutIds.snackbar_favourites_error_layout)
                        .withText(getString(StringRes.favourites_error_bar_add_message), IdRes.snackbar_favourites_error_text)
                        .show()

                    pagerAdapter?.revertFavourite(errorReason.activityId, errorReason.isFavourite)
                }
                is NoConnectivityError -> {
                    pagerAdapter?.revertFavourite(errorReason.activityId, errorReason.isFavourite)
                    dispatch(BoxesActions.NoNetworkAction)
                }
                is ErrorResponseFromApi -> {
                }
            }
        }
    }

    /**
     * Disposes the stored value unless it is already disposed, then keeps the new one, so only the
     * most recent sort dialog's clicks stay subscribed.
     */
    private fun setSortDisposable(listDisposable: yu.b_2?) {
        sortDisposable?.takeUnless { it.isDisposed }?.dispose()
        sortDisposable = listDisposable
    }

    private fun handleRefineSearchResult(resultCode: Int, data: Intent?) {
        Logger.debug("BoxDetailsPlusActivity", "onActivityResult: handleRefineSearchResult $resultCode $data")
        // Only RESULT_OK with data is handled. The result is read under the refine-search extra
        // key and applied as filter information plus search term; a missing result is logged and
        // ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val refineSearchResult = data.getParcelableExtra<RefineSearchResult>("RefineSearchActivity.refineSearchResult")
            if (refineSearchResult != null) {
                viewModel.applyRefineSearchResult(refineSearchResult.filterInformation, refineSearchResult.searchTerm)
            } else {
                Logger.debug("BoxDetailsPlusActivity", "onActivityResult: handleRefineSearchResult - the result is null.")
            }
        }
    }

    private fun setHeaderWidth(width: Int) {
    }

    private fun showSortDialog() {
        // Builds a fresh bottom sheet on each call; both options get their strategy string as tag
        // so the highlight and click handler can compare against it.
        val sortDialog = BottomSheetDialog(this)
        sortDialog.setContentView(LayoutIds.dialog_sort_activity)
        sortDialog.findViewById<TextView>(IdRes.activity_sort_custom)!!.tag = STRATEGY_SELECTION
        sortDialog.findViewById<TextView>(IdRes.activity_sort_rating)!!.tag = STRATEGY_RATING
        // Highlight the currently selected option
        val viewGroup = sortDialog.findViewById<TextView>(IdRes.activity_sort_custom)!!.parent as ViewGroup
        // Every child of the options' parent is coloured primary when its tag equals the selected
        // box's sortStrategy and neutral otherwise; every child must be a TextView, or the cast
        // throws.
        for (view in viewGroup.childViews()) {
            val currentTag = view.tag
            val currentSortStrategy = selectedBox(store.state.boxesState)?.sortStrategy
            (view as TextView).setTextColor(
                ContextCompat.getColor(
                    this,
                    if (currentTag == currentSortStrategy) ColorRes.colorPrimary
                    else ColorRes.colorNeutralPlus
                )
            )
        }

        // Only the two known tags reach setSortStrategy, followed by hiding the keyboard; the
        // dialog is dismissed after any click.
        val onSortOptionClicked: (View) -> Unit = { clickedView ->
            val tag = clickedView.tag
            when (tag) {
                STRATEGY_RATING, STRATEGY_SELECTION -> {
                    viewModel.setSortStrategy(tag as String? ?: "")
                    hideKeyboard()
                }
            }
            sortDialog.dismiss()
        }

        val clickSubscriptions = uu.h_2.O(
            rc.c_2.a(sortDialog.findViewById<TextView>(IdRes.activity_sort_custom)!!)
                .M { sortDialog.findViewById<TextView>(IdRes.activity_sort_custom) },
            rc.c_2.a(sortDialog.findViewById<TextView>(IdRes.activity_sort_rating)!!)
                .M { sortDialog.findViewById<TextView>(IdRes.activity_sort_rating) }
        )

        // The value built from the throttled clicks and onSortOptionClicked is stored through
        // setSortDisposable, which disposes the one kept for an earlier dialog.
        setSortDisposable(clickSubscriptions.throttleClicks().c0(onSortOptionClicked))
        sortDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1000, used when launching refine search, is handled here; every other
        // code is logged and passed to the superclass.
        if (requestCode == 1000) {
            handleRefineSearchResult(resultCode, data)
        } else {
            Logger.debug("BoxDetailsPlusActivity", "onActivityResult invalid: $requestCode $resultCode $data")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Reads the header width before inflating, then publishes the menu to menuLiveData so the
        // menu observers in observeViewModel can use it.
        setHeaderWidth(findViewById<ConstraintLayout>(IdRes.box_details_plus_header_container).width)
        menuInflater.inflate(MenuRes.sort_menu, menu)
        updateValue(menuLiveData, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            IdRes.action_sort -> {
                // The sort item has two roles: while sortActive is true it sends SortAction(0),
                // otherwise it acts as the more button. Both handled items return true.
                if (sortActive) {
                    viewModel.onSortAction(SortAction(0))
                } else {
                    viewModel.onMoreClicked()
                }
                true
            }
            IdRes.action_favourites_box_details_sort_menu -> {
                viewModel.onFavouritesClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // reset activity parameters
        if (intent != null) {
            // Applies the new parameters to the existing view model and scrolls the plus list to
            // the top only when boxIdentifier differs before and after; an intent without the
            // parameters extra throws in parseIntentParameters.
            val oldHash = viewModel.boxIdentifier
            val bookingParameters = parseIntentParameters(intent)
            viewModel.setParameters(bookingParameters)
            val newHash = viewModel.boxIdentifier
            if (oldHash != newHash) {
                plusLayoutManager.scrollToPosition(0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Notifies the view model on every resume, including the first one after creation.
        viewModel.onScreenResumed()
    }

    override fun onBackPressed() {
        // With entries on the fragment back stack the call goes to supportFragmentManager;
        // otherwise the press goes to the view model instead of the default back behaviour.
        when {
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.Z0()
            else -> viewModel.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the sort-dialog subscription if still active, after the base class has run its
        // own teardown.
        sortDisposable?.takeUnless { it.isDisposed }?.dispose()
    }

    private fun scrollToTopIfEmpty() {
        val searchParameters = viewModel.searchParameters.value
        // Scrolls only when the current search count, the fifth component, is 0; a null value does
        // nothing.
        if (searchParameters != null && searchParameters.fifth == 0) {
            plusLayoutManager.scrollToPosition(0)
        }
    }

    /**
     * Keys and tags used only in this activity; the strategy values are compared with the box's
     * sortStrategy and sent to setSortStrategy.
     */
    companion object {
        private const val BOX_DETAILS_PLUS_PARAMETERS = "BoxDetailsPlusActivity.BOX_DETAILS_PLUS_PARAMETERS"
        private const val BOTTOM_SHEET_EXTRA_NIGHT_DIALOG_TAG = "BoxDetailsPlusActivity.BOTTOM_SHEET_EXTRA_NIGHT_DIALOG_TAG"
        private const val BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG =
            "BoxDetailsPlusActivity.BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG"
        private const val STRATEGY_SELECTION = "selection"
        private const val STRATEGY_RATING = "rating"
    }
}
