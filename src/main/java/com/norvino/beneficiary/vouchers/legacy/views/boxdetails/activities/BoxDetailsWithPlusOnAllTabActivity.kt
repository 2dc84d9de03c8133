/*
 * Shows one box's details as a two-page pager, an All card list and a Plus list, with every screen
 * state pushed from BoxDetailsWithPlusOnAllTabViewModel. onCreate builds the toolbar, tabs and
 * sort/map button, hands raw click streams to the view model, creates PlusPagerAdapter, then
 * subscribes to the view model's LiveData. Those values decide visibility, page count, selected
 * tab, header text and dialogs. Events that leave the screen return as UiEvents in the back-press
 * handler and become navigation requests; refine-search results come back through
 * onActivityResult. Connectivity and loading flow into Rx subjects that enable the header.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import adapters.PlusPagerAdapter
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jakewharton.rxbinding2.view.RxView
import com.norvino.beneficiary.R
import com.norvino.beneficiary.common_ui.utils.clickObservable
import com.norvino.beneficiary.common_ui.utils.hide
import com.norvino.beneficiary.common_ui.utils.setMarginsRes
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.common_ui.utils.show
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.BoxesActions
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.fragments.BottomSheetBedBanksDatesNotAvailableFragment
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.fragments.BottomSheetExtraNightsFragment
import com.norvino.beneficiary.vouchers.legacy.views.boxdetails.models.BoxDetailsPlusParameters
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchResult
import components.Connectivity
import components.Navigation
import contracts.BoxDetailsPlusContract
import destinations.Destinations
import events.UiEvent
import favourites.Favourites
import functional.safeLet
import handlers.BackPressHandler
import handlers.DefaultBackPressHandler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import livedata.combineNullablePair
import livedata.combinePair
import livedata.combineTriple
import livedata.emit
import livedata.nonNull
import livedata.transform
import navigation.Navigator
import navigation.Router
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import requests.FilterRequest
import requests.RefineSearchRequest
import requests.SortRequest
import routing.NavigationOptions
import routing.RequestNavigator
import rxtools.throttleClicks
import selectors.getSelectedBox
import selectors.hasDateSelection
import selectors.hasNightSelection
import selectors.hasPlusActivities
import session.SessionRepository
import settings.isMapEnabled
import sharing.ShareRequest
import snackbar.CustomSnackbar
import tabs.Tab
import textformat.toStyledText
import viewmodels.BoxDetailsWithPlusOnAllTabViewModel
import viewstyle.ToolbarTheme
import viewstyle.applyTheme
import viewstyle.childViews
import widgets.ApplicationDestination
import java.util.Locale

/**
 * Screen state comes from the view model built in createViewModel and is applied to views only by
 * the observers registered in observeViewModel.
 */
class BoxDetailsWithPlusOnAllTabActivity : BaseNorvinoBehaviourActivity<BoxDetailsWithPlusOnAllTabViewModel>(),
    BoxDetailsPlusContract {

    /**
     * Supplies scrollThreshold, the distance in items beyond which positionCardList jumps instead
     * of only scrolling.
     */
    private val boxesActions: BoxesActions by inject()
    /**
     * Passed to isMapEnabled, whose answer decides whether the map half of the sort/map button is
     * removed in setupSortAndMapButton.
     */
    private val favourites: SessionRepository by inject()
    /**
     * Used only for the Refresh event in the back-press handler.
     */
    private val navigator: Navigator by inject()
    /**
     * Used only for the Back event, which navigates up.
     */
    private val router: Router by inject()
    /**
     * Holds the options menu once onCreateOptionsMenu has inflated it, so the menu observers can
     * combine it with view-model state that may arrive before or after the menu exists.
     */
    private val menuLiveData = MutableLiveData<Menu>()

    /**
     * Layout manager of the All list, owned here and passed into PlusPagerAdapter so the activity
     * can scroll that list directly in scrollToTop, positionCardList and onNewIntent.
     */
    private val cardLayoutManager = LinearLayoutManager(this)
    /**
     * Layout manager of the Plus list; the activity uses it only to return that list to its first
     * item when the view model asks for it.
     */
    private val plusLayoutManager = LinearLayoutManager(this)

    /**
     * Created in setupViewPager, which runs before observeViewModel, so observer updates find it
     * in place.
     */
    private var pagerAdapter: PlusPagerAdapter? = null

    /**
     * Subscription to the latest sort sheet's clicks; replaced through
     * updateConnectivityDisposable and disposed in onDestroy.
     */
    private var connectivityDisposable: Disposable? = null

    /**
     * Header container width recorded when the menu is created or menu-action visibility changes;
     * -1 marks the case where neither action is visible.
     */
    private var headerWidth: Int = 0

    /**
     * Fed from viewModel.hasConnectivity and combined with loadingSubject to decide whether the
     * header is enabled.
     */
    private val connectivitySubject = PublishSubject.create<Boolean>()
    /**
     * Fed by showLoadingState with the view model's loading flag.
     */
    private var loadingSubject = PublishSubject.create<Boolean>()

    /**
     * The order matters: setupToolbar also styles the tabs, setupViewPager creates the
     * pagerAdapter that many observers use, and observeViewModel comes last so every view and the
     * adapter exist when values arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.box_details_plus_with_plus_on_all_tab)
        setupToolbar()
        setupSortAndMapButton()
        bindViews()
        setupViewPager()
        observeViewModel()
    }

    /**
     * Hands the click streams of the header, both tabs, the covid tab icon, the sort and map
     * buttons, the covid overlay and its 'more' text to the view model, which decides what each
     * click does. The arguments are positional, so their order must follow bindClicks' parameter
     * order. The 'more' text is reached through the overlay and then its row because it sits
     * inside that nested layout.
     */
    private fun bindViews() {
        viewModel.bindClicks(
            findViewById<ConstraintLayout>(R.id.box_details_plus_header_container).clickObservable(),
            findViewById<View>(R.id.box_details_plus_header_tablayout_tab_all_clickable).clickObservable(),
            findViewById<View>(R.id.box_details_plus_header_tablayout_tab_plus_clickable).clickObservable(),
            findViewById<ImageView>(R.id.box_details_plus_header_tablayout_tab_covid).clickObservable(),
            findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_sort_background).clickObservable(),
            findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_map_background).clickObservable(),
            findViewById<View>(R.id.box_details_plus_covid_overlay_layout).clickObservable(),
            findViewById<View>(R.id.box_details_plus_covid_overlay_layout)
                .findViewById<View>(R.id.box_details_covid_row)
                .findViewById<TextView>(R.id.box_details_covid_banner_more)
                .clickObservable()
        )
    }

    /**
     * When the map is disabled, shrinks the combined sort/map button to its half width with fully
     * rounded backgrounds, hides the map half and its guideline, and re-anchors the sort
     * background and text to the button's end. When the map is enabled the inflated layout is left
     * untouched.
     */
    private fun setupSortAndMapButton() {
        if (!isMapEnabled(favourites)) {
            findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_background)
                .run {
                    layoutParams.apply {
                        width = resources.getDimensionPixelSize(R.dimen.box_details_plus_sort_and_map_button_half_width)
                    }.also {
                        this.layoutParams = it
                    }
                    background = getDrawable(R.drawable.rectangle_rounded_corners_all_list_fab)
                }

            findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_sort_background).apply {
                background = getDrawable(R.drawable.rectangle_rounded_corners_all_list_fab_sort_background_fully_rounded_ripple)
            }

            findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_map_background).hide()
            findViewById<TextView>(R.id.box_details_plus_normal_list_sort_and_map_fab_map_text).hide()
            findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_guideline).hide()

            findViewById<ConstraintLayout>(R.id.box_details_plus_normal_list_fab).let { container ->
                val constraintSet = ConstraintSet()
                // View.findViewById returns the view itself when its id matches, so this lookup
                // and the one before applyTo both yield the same container the constraints are
                // cloned from.
                container.findViewById<ConstraintLayout>(R.id.box_details_plus_normal_list_fab).also {
                    constraintSet.clone(it)
                }

                val sortBackground = findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_sort_background)
                val fabBackground = findViewById<View>(R.id.box_details_plus_normal_list_sort_and_map_fab_background)
                val sortText = findViewById<TextView>(R.id.box_details_plus_normal_list_sort_and_map_fab_sort_text)

                // Anchoring the end of the sort background and sort text to the button's end makes
                // their right edge follow the shrunk button rather than any end constraint from
                // the inflated layout.
                constraintSet.connect(sortBackground.id, ConstraintSet.END, fabBackground.id, ConstraintSet.END)
                constraintSet.connect(sortText.id, ConstraintSet.END, fabBackground.id, ConstraintSet.END)

                container.findViewById<ConstraintLayout>(R.id.box_details_plus_normal_list_fab).also {
                    constraintSet.applyTo(it)
                }
            }
        }
    }

    /**
     * Uses the layout's toolbar as the action bar with the dark theme, an up arrow and no title.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.box_details_plus_header_toolbar))
        supportActionBar?.apply {
            applyTheme(ToolbarTheme.DARK)
            title = null
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<ConstraintLayout>(R.id.box_details_plus_header_container).let { container ->
            val layoutTransition = container.layoutTransition
            // LayoutTransition leaves CHANGING off by default; turning it on makes the header
            // animate when its children's bounds change, as when layoutFilterAndDate re-constrains
            // the texts. The layout must give this container a LayoutTransition, since the
            // getter's result is used without a null check.
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            container.layoutTransition = layoutTransition
        }

        // Tabs are styled as part of toolbar setup, before the view pager exists.
        setupTabs()
    }

    /**
     * Refreshes only when the connection is back; otherwise the tap does nothing.
     */
    override fun onTryAgain() {
        if (isConnected()) viewModel.refresh()
    }

    /**
     * Forwards the system connectivity change to the view model, which republishes it as
     * hasConnectivity for the observers below.
     */
    override fun onConnectivityChanged(hasConnection: Boolean?) {
        viewModel.setConnectivity(hasConnection)
    }

    /**
     * Reads the parameters first, so a missing extra fails before any view model is created.
     */
    override fun createViewModel(): BoxDetailsWithPlusOnAllTabViewModel {
        return getPlusParameters(intent).let { boxDetailsPlusParameters ->
            ViewModelProviders.of(
                this, BaseViewModelFactory {
                    BoxDetailsWithPlusOnAllTabViewModel(
                        application,
                        boxDetailsPlusParameters,
                        javaClass.simpleName
                    )
                }
            ).get(BoxDetailsWithPlusOnAllTabViewModel::class.java).apply {
                // ViewModelProviders calls the factory only when no view model is stored for this
                // activity yet, so after a configuration change the stored instance is returned;
                // setPlusParameters runs in both cases to keep it in step with the launching
                // intent.
                setPlusParameters(boxDetailsPlusParameters)
            }
        }
    }

    /**
     * The screen cannot work without BoxDetailsPlusParameters in the intent extras, so a missing
     * value throws IllegalArgumentException instead of returning null; onNewIntent goes through
     * the same check.
     */
    private fun getPlusParameters(intent: Intent): BoxDetailsPlusParameters {
        return intent.getParcelableExtra<BoxDetailsPlusParameters>(STATE_BOX_DETAILS_PLUS_PARAMETERS)
            ?: throw IllegalArgumentException("Box details plus parameters must not be null.")
    }

    /**
     * Turns UiEvents from the view model into navigation: each listed event returns true to mark
     * it handled, and any other event returns false as not handled.
     */
    override fun createBackPressHandler(): BackPressHandler {
        return DefaultBackPressHandler(this) { event ->
            val handled = when (event) {
                is UiEvent.Back -> true.also {
                    router.navigateUp()
                }
                is UiEvent.Sort -> true.also {
                    // Sort and Filter both pass the active chip's text id, the boxes and this
                    // class name as origin to the request navigator.
                    RequestNavigator.navigate(
                        SortRequest(
                            this,
                            event.activeChipSelectionTextId,
                            boxes = event.immutableBoxes,
                            origin = BoxDetailsWithPlusOnAllTabActivity::class.simpleName
                        )
                    )
                }
                is UiEvent.Share -> true.also {
                    // Sharing does two things in order: opens the view model's current share
                    // intent, then navigates with a ShareRequest for the same boxes.
                    openShareIntent(viewModel.shareIntent)
                    RequestNavigator.navigate(ShareRequest(this, event.immutableBoxes))
                }
                is UiEvent.Refresh -> true.also {
                    navigator.navigate(Destinations.Refresh)
                }
                is UiEvent.Filter -> true.also {
                    RequestNavigator.navigate(
                        FilterRequest(
                            this,
                            event.activeChipSelectionTextId,
                            event.immutableBoxes,
                            BoxDetailsWithPlusOnAllTabActivity::class.simpleName
                        )
                    )
                }
                is UiEvent.Info -> true.also {
                    // Started with GO_TO_REFINE_SEARCH_REQUEST_CODE, so its result comes back to
                    // handleRefineSearchResult through onActivityResult.
                    RefineSearchRequest(this, event.immutableBoxes)
                        .navigate(NavigationOptions(GO_TO_REFINE_SEARCH_REQUEST_CODE))
                }
                else -> false
            }

            return@DefaultBackPressHandler handled
        }
    }

    /**
     * Page 0 is the All list and page 1 the Plus list; a swipe reports the tab to the view model,
     * whose selectedTab then flows back into selectTab. Any position beyond 1 is reported as null.
     */
    private fun setupViewPager() {
        val viewPagerOnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                viewModel.onTabSelected(
                    if (position == 0) {
                        Tab.All
                    } else if (position == 1) {
                        Tab.Plus
                    } else {
                        null
                    }
                )
            }
        }

        // Both layout managers are shared with the adapter, so the scrolling done in this activity
        // acts on the lists the adapter shows.
        pagerAdapter = PlusPagerAdapter(cardLayoutManager, plusLayoutManager, viewModel)

        findViewById<ViewPager>(R.id.box_details_plus_view_pager).apply {
            this.adapter = pagerAdapter
            // ViewPager treats a limit below 1 as its default of 1, so the neighbouring page stays
            // created; the tag lookups in the visibility helpers depend on pages existing.
            offscreenPageLimit = 0
            addOnPageChangeListener(viewPagerOnPageChangeListener)
        }
    }

    /**
     * Fragments on the back stack are popped first; only with an empty stack is the back press
     * given to the view model's handleBack.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStackImmediate()
        else viewModel.handleBack()
    }

    /**
     * Every LiveData observer here is bound to this activity's lifecycle, so values are delivered
     * only while it is started and observers are removed on destroy; the one Rx chain is instead
     * added to disposables.
     */
    fun observeViewModel() {
        // hasConnectivity == true turns a null value into false for the header, while the raw
        // value sets the enabled state of the sort/map button and the adapter.
        viewModel.hasConnectivity.observe(this) { hasConnectivity ->
            connectivitySubject.onNext(hasConnectivity == true)
            setFilterEnabled(hasConnectivity)
        }

        combineTriple(
            menuLiveData.nonNull(),
            viewModel.isFavouritesMenuVisible.nonNull(),
            viewModel.isSortHidden.nonNull()
        ).observe(this) { (menu, favouritesVisible, sortHidden) ->
            val favouritesItem = menu.findItem(R.id.action_favourites_box_details_sort_menu)
            favouritesItem?.isVisible = favouritesVisible
            val sortItem = menu.findItem(R.id.action_sort)
            sortItem?.isVisible = !sortHidden
            sortItem?.icon?.setTint(getColor(R.color.colorPrimary))
            // Without any menu action the header needs its own end margin
            if (!favouritesVisible && sortHidden) {
                // -1 records that the header runs to its own end margin rather than up to menu
                // actions.
                headerWidth = -1
                findViewById<ConstraintLayout>(R.id.box_details_plus_header_container)
                    .setMarginsRes(right = R.dimen.default_margin)
            } else {
                // With at least one menu action visible the extra margin is cleared and the
                // current width recorded, since the actions take the space at the end.
                headerWidth = findViewById<ConstraintLayout>(R.id.box_details_plus_header_container).width
                findViewById<ConstraintLayout>(R.id.box_details_plus_header_container)
                    .setMarginsRes(right = null)
            }
        }

        // The heart icon is filled when the view model reports at least one favourite activity and
        // outlined when the list is empty; nothing happens until onCreateOptionsMenu has published
        // the menu.
        combinePair(menuLiveData.nonNull(), viewModel.favouriteActivities).observe(this) { (menu, favouriteItems) ->
            menu.findItem(R.id.action_favourites_box_details_sort_menu)?.setIcon(
                getDrawable(if (favouriteItems.isNotEmpty()) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline)
            )
        }

        // Each true value opens a new extra-nights bottom sheet; false does nothing and does not
        // close a sheet already shown.
        viewModel.extraNightVisibility.nonNull().observe(this) { visible ->
            Logger.info(TAG, "getExtraNightVisibility $visible")
            if (visible) {
                BottomSheetExtraNightsFragment().show(supportFragmentManager, BOTTOM_SHEET_EXTRA_NIGHT_DIALOG_TAG)
            }
        }

        // A dialog already registered under the same tag is reused and not shown again while it is
        // added, so repeated warnings do not stack sheets; a new one is built from activityName
        // only when none is found, so a sheet still open keeps its earlier activity name.
        viewModel.bedBanksNoAvailabilityWarning.observe(this) { activityName ->
            Logger.info(TAG, "getBedBanksNoAvailabilityWarning $activityName")
            val dialog = supportFragmentManager
                .findFragmentByTag(BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG) as? BottomSheetDialogFragment
                ?: BottomSheetBedBanksDatesNotAvailableFragment.newInstance(activityName)
            if (!dialog.isAdded) {
                dialog.show(supportFragmentManager, BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG)
            }
        }

        // Each sort-dialog event builds a fresh bottom sheet; see showSortDialog.
        viewModel.sortDialogEvent.observe(this) { showSortDialog() }
        // These observers have empty bodies; observing still makes each LiveData active while the
        // activity is started.
        viewModel.headerUpdates.observe(this) { }
        viewModel.listUpdates.observe(this) { }
        viewModel.filterUpdates.observe(this) { }

        // Chooses among three cases from the pair of card items and plus items. Example: items
        // empty and plusItems null shows the no-results view and hides list and FAB; items empty
        // with three plus items shows the list with those plus items; any non-empty items list
        // shows the list with plusItems, or with an empty list when plusItems is null.
        viewModel.normalListItems.observe(this) { (items, plusItems) ->
            if (items.isEmpty() && plusItems.isNullOrEmpty()) {
                setNoResultsVisible(true)
                setNormalListVisible(false)
                setFabVisible(false)
            } else if (items.isEmpty() && !plusItems.isNullOrEmpty()) {
                setNoResultsVisible(false)
                setNormalListVisible(true)
                setFabVisible(true)
                // Runs on every non-empty update; the destination component is added only when the
                // view model's items contain both a Navigation and a Connectivity.
                observePlusActivities()
                pagerAdapter?.setNormalItems(items, plusItems)
            } else if (items.isNotEmpty()) {
                setNoResultsVisible(false)
                setNormalListVisible(true)
                setFabVisible(true)
                observePlusActivities()
                pagerAdapter?.setNormalItems(items, plusItems ?: emptyList())
            }
        }

        // Loading values go into loadingSubject, where they only affect whether the header is
        // enabled.
        viewModel.isLoading.observe(this) { visibility -> showLoadingState(visibility) }
        // Drives the loading view inside the All page, not a screen-wide indicator.
        viewModel.isNormalListLoading.observe(this) { visibility -> setLoadingVisible(visibility) }
        // Only a true event scrolls; false or null is ignored.
        viewModel.scrollToTopEvent.observe(this) { if (it == true) scrollToTop() }

        // Takes the selected box from whichever source changed last: the box derived from
        // boxesState or the view model's selectedBox. A null box leaves the header untouched.
        mergeLiveData(viewModel.boxesState.transform(::getSelectedBox), viewModel.selectedBox)
            .observe(this) { box ->
                if (box != null) {
                    var date: String? = null
                    // The divider dot and date are shown only when the box has a date or a night
                    // selection; otherwise date stays null and layoutFilterAndDate reserves no
                    // space for it.
                    if (!hasDateSelection(box) && !hasNightSelection(box)) {
                        findViewById<View>(R.id.box_details_plus_header_divider_dot).hide()
                        findViewById<TextView>(R.id.box_details_plus_header_date).hide()
                    } else {
                        findViewById<View>(R.id.box_details_plus_header_divider_dot).show()
                        findViewById<TextView>(R.id.box_details_plus_header_date).show()
                        date = formatDate(box.date)
                    }
                    // The header layout is deferred to the next global layout because it measures
                    // view widths.
                    updateHeader(box, date)
                }
            }

        // The header is only enabled while connected and not loading
        Observable.combineLatest(
            connectivitySubject,
            loadingSubject,
            BiFunction<Boolean, Boolean, Boolean> { connectivity, loading -> connectivity && !loading }
        ).subscribe { enabled ->
            if (enabled != null) {
                // combineLatest waits until both subjects have emitted once. LiveData delivers
                // only after the activity is started, so this subscription, made in onCreate,
                // exists before the first values reach the PublishSubjects, which replay nothing.
                // Example: connected true with loading true gives false; loading then false gives
                // true.
                setHeaderEnabled(enabled)
            }
        }.addTo(disposables)

        // For each index the All list is moved to that activity and the keyboard is hidden.
        viewModel.currentActivityIndex.nonNull().observe(this) { index ->
            Logger.info(TAG, "getCurrentActivityIndex $index")
            if (index != null) {
                positionCardList(index)
            }
            hideKeyboard()
        }

        // Only the error part of the favourite state is used; a null error does nothing in
        // handleFavouriteEvent.
        viewModel.favouriteState.observe(this) { handleFavouriteEvent(it.error) }
        viewModel.plusUpdates.observe(this) { }
        viewModel.favouriteUpdates.observe(this) { }
        // Keeps the pager page, tab typefaces and underline in line with the view model's selected
        // tab.
        viewModel.selectedTab.observe(this) { selectTab(it) }

        // Reruns whenever the loaded plus activities or the selected tab changes, because the
        // empty state depends on both. A non-null date is passed as hasSelectedPartner, which
        // picks the empty message and image.
        combineNullablePair(viewModel.loadedPlusActivities, viewModel.selectedTab)
            .observe(this) { (plusActivities, selectedTab) ->
                Logger.verbose(TAG, "getLoadedPlusActivities $plusActivities - selectedTab $selectedTab")
                plusActivities?.let { (date, activities) ->
                    if (activities.size <= 1) {
                        // One or fewer activities count as empty, so a single entry is replaced by
                        // an empty list in the adapter.
                        updatePlusEmptyState(true, selectedTab, date != null)
                        pagerAdapter?.setPlusActivities(emptyList())
                    } else {
                        updatePlusEmptyState(false, selectedTab, date != null)
                        pagerAdapter?.setPlusActivities(activities)
                    }
                    // The plus list returns to the top only when the view model's flag is true at
                    // the moment this data arrives.
                    if (viewModel.shouldScrollPlusToTop.value == true) {
                        plusLayoutManager.scrollToPosition(0)
                    }
                } ?: run {
                    // With no loaded activities at all the empty state is used without a selected
                    // partner and the adapter gets an empty list.
                    updatePlusEmptyState(true, selectedTab, false)
                    pagerAdapter?.setPlusActivities(emptyList())
                }
            }

        viewModel.shouldShowLoadingForPlusActivities.observe(this) { setPlusLoadingVisible(it) }
        viewModel.shouldShowPlusTab.observe(this) { setTabLayoutVisible(it) }

        // Acts only when the triple carries a box. The tab layout is hidden first and shown again
        // only when online, not single-page and the box has plus activities. Page count is 1 for a
        // single page, otherwise 2 when the box has plus activities, else 1. Example: an offline
        // box with plus activities keeps 2 pages but no tab layout, with the pager hidden and the
        // network-unavailable view shown.
        viewModel.tabsState.observe(this) { (offline, singlePage, box) ->
            if (box != null) {
                setViewPagerVisible(!offline)
                setNetworkUnavailableVisible(offline)
                findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout).hide()
                if (singlePage) {
                    pagerAdapter?.setPageCount(1)
                } else if (offline) {
                    if (hasPlusActivities(box)) {
                        pagerAdapter?.setPageCount(2)
                    } else {
                        pagerAdapter?.setPageCount(1)
                    }
                } else if (hasPlusActivities(box)) {
                    findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout).show()
                    pagerAdapter?.setPageCount(2)
                } else {
                    pagerAdapter?.setPageCount(1)
                }
            }
        }

        // Visibility and enabled state of the covid tab icon always follow the same value; null
        // leaves both as they are.
        viewModel.isCovidTabEnabled.observe(this) { enabled ->
            if (enabled != null) {
                findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout)
                    .findViewById<ImageView>(R.id.box_details_plus_header_tablayout_tab_covid)
                    .setVisible(enabled)
                findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout)
                    .findViewById<ImageView>(R.id.box_details_plus_header_tablayout_tab_covid)
                    .isEnabled = enabled
            }
        }

        // OverlayHidden hides the whole overlay, RowHidden hides only the banner row inside it,
        // and Shown shows both; each state touches only the views it names.
        viewModel.covidBannerState.nonNull().observe(this) { state ->
            if (state != null) {
                when (state) {
                    BoxDetailsWithPlusOnAllTabViewModel.Covid.BannerState.OverlayHidden ->
                        findViewById<View>(R.id.box_details_plus_covid_overlay_layout).hide()
                    BoxDetailsWithPlusOnAllTabViewModel.Covid.BannerState.RowHidden ->
                        findViewById<View>(R.id.box_details_plus_covid_overlay_layout)
                            .findViewById<View>(R.id.box_details_covid_row)
                            .hide()
                    BoxDetailsWithPlusOnAllTabViewModel.Covid.BannerState.Shown -> {
                        findViewById<View>(R.id.box_details_plus_covid_overlay_layout).show()
                        findViewById<View>(R.id.box_details_plus_covid_overlay_layout)
                            .findViewById<View>(R.id.box_details_covid_row)
                            .show()
                    }
                }
            }
        }

        // The isFinishing check avoids a second finish call when the event repeats while the
        // activity is already closing.
        viewModel.finishEvent.nonNull().observe(this) {
            if (!isFinishing) {
                finish()
            }
        }
    }

    /**
     * Loading changes the screen only through loadingSubject and the header's enabled state; the
     * All list's loading view is driven separately by isNormalListLoading.
     */
    fun showLoadingState(loading: Boolean) {
        Logger.verbose(TAG, "showLoading $loading")
        loadingSubject.onNext(loading)
    }

    /**
     * Emits the latest value from either source, so when both change the later one wins; both
     * sources stay attached for the mediator's lifetime.
     */
    private fun <T> mergeLiveData(first: LiveData<T>, second: LiveData<T>): LiveData<T> {
        val mediator = MediatorLiveData<T>()
        mediator.addSource(first) { mediator.value = it }
        mediator.addSource(second) { mediator.value = it }
        return mediator
    }

    private fun scrollToTop() {
        cardLayoutManager.scrollToPosition(0)
    }

    /**
     * Works in two steps: when the target is more than scrollThreshold items from the first fully
     * visible item, it jumps there with zero offset; then, after 150 ms, it scrolls to the
     * position again if it lies within the current item count. Example: first fully visible 2,
     * target 40, threshold 10: distance 38 > 10, so it jumps. If no item is fully visible the
     * first position reads as -1.
     */
    private fun positionCardList(position: Int) {
        val layoutManager = cardLayoutManager
        // Jump directly when the target is far from what is currently shown
        if (Math.abs(position - layoutManager.findFirstCompletelyVisibleItemPosition()) > boxesActions.scrollThreshold()) {
            Logger.debug(TAG, "positionCardList scrollTo position($position)")
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
        // Handler() binds to the current thread's looper, here the main thread; the range check
        // runs at that later time, so it uses the item count current then.
        Handler().postDelayed({
            if (position < layoutManager.itemCount && position >= 0) {
                Logger.debug(TAG, "positionCardList smoothScrollTo position($position)")
                cardLayoutManager.scrollToPosition(position)
            }
        }, 150L)
    }

    /**
     * Takes the first Navigation and first Connectivity item from the view model's items and, only
     * if both exist, adds an ApplicationDestination built from them at index 0.
     */
    private fun observePlusActivities() {
        val navigationItem = viewModel.items.filterIsInstance<Navigation>().firstOrNull()
        val connectivityItem = viewModel.items.filterIsInstance<Connectivity>().firstOrNull()

        safeLet(navigationItem, connectivityItem) { navigation, connectivity ->
            addComponent(ApplicationDestination(this, connectivity, navigation), 0)
        }
    }

    /**
     * Builds a new bottom sheet on each sort event. The two options are tagged with the sort type
     * values they stand for, so both the highlighting and the click handling work from the tag.
     */
    private fun showSortDialog() {
        val sheet = BottomSheetDialog(this@BoxDetailsWithPlusOnAllTabActivity)
        sheet.setContentView(R.layout.dialog_sort_activity)

        sheet.findViewById<TextView>(R.id.activity_sort_custom)!!.tag = "selection"
        sheet.findViewById<TextView>(R.id.activity_sort_rating)!!.tag = "rating"

        val viewGroup = sheet.findViewById<TextView>(R.id.activity_sort_custom)!!.parent as ViewGroup

        // Every child of the options' parent is cast to TextView, so that parent must hold only
        // TextViews. A child whose tag equals the selected box's sortType is coloured primary, the
        // rest neutral; with no selected box the sort type is null, which matches only untagged
        // children.
        for (view in viewGroup.childViews()) {
            val selectedSortType = getSelectedBox(store.state.boxes)?.sortType
            val isSelected = view.tag == selectedSortType
            (view as TextView).setTextColor(
                ContextCompat.getColor(this, if (isSelected) R.color.colorPrimary else R.color.colorNeutralPlus)
            )
        }

        // Only the rating and selection tags change the sort; any click closes the sheet.
        val onSortClicked: (View) -> Unit = { view ->
            when (val tag = view.tag) {
                "rating", "selection" -> {
                    viewModel.setSortOption(tag as String? ?: "")
                    hideKeyboard()
                }
            }
            sheet.dismiss()
        }

        // Each click is mapped to the view it came from, so onSortClicked can read its tag; the
        // merged stream passes through throttleClicks before handling.
        val clicks = Observable.merge(
            RxView.clicks(sheet.findViewById<TextView>(R.id.activity_sort_custom)!!)
                .map { sheet.findViewById<TextView>(R.id.activity_sort_custom)!! },
            RxView.clicks(sheet.findViewById<TextView>(R.id.activity_sort_rating)!!)
                .map { sheet.findViewById<TextView>(R.id.activity_sort_rating)!! }
        )

        // This subscription replaces, and disposes, the one from any earlier sheet.
        updateConnectivityDisposable(clicks.throttleClicks().subscribe { view -> onSortClicked(view) })

        sheet.show()
    }

    /**
     * Disposes the previous subscription if it is still active before storing the new one, so at
     * most one sort-sheet subscription is held at a time.
     */
    private fun updateConnectivityDisposable(disposable: Disposable) {
        connectivityDisposable?.takeIf { !it.isDisposed }?.dispose()
        connectivityDisposable = disposable
    }

    /**
     * Clears the view model's refine search before checking the result, so a cancelled or
     * data-less result still leaves it cleared. With RESULT_OK and data, a non-null parcelable
     * under the refine-search key updates the view model with its reset flag and filter; a null
     * one is only logged.
     */
    private fun handleRefineSearchResult(resultCode: Int, data: Intent?) {
        Logger.debug(TAG, "onActivityResult: handleRefineSearchResult $resultCode $data")

        viewModel.clearRefineSearch()

        if (resultCode != Activity.RESULT_OK || data == null) return

        val refineSearchResult =
            data.getParcelableExtra<RefineSearchResult>("RefineSearchActivity.refineSearchResult")

        if (refineSearchResult == null) {
            Logger.debug(TAG, "onActivityResult: handleRefineSearchResult - the result is null.")
        } else {
            viewModel.updateRefineSearch(refineSearchResult.shouldResetFilter(), refineSearchResult.filter())
        }
    }

    /**
     * Only GO_TO_REFINE_SEARCH_REQUEST_CODE is handled here; other codes are logged and passed to
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GO_TO_REFINE_SEARCH_REQUEST_CODE) handleRefineSearchResult(resultCode, data)
        else {
            Logger.debug(TAG, "onActivityResult invalid: $requestCode $resultCode $data")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Applies the new intent's parameters to the existing view model; a missing parameters extra
     * throws as in createViewModel. The All list goes back to its first item only when the share
     * intent differs after the update.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Captured before setPlusParameters, so the comparison sees the value from the old
            // parameters.
            val previousShareIntent = viewModel.shareIntent
            val parameters = getPlusParameters(intent)
            viewModel.setPlusParameters(parameters)
            if (previousShareIntent != viewModel.shareIntent) {
                cardLayoutManager.scrollToPosition(0)
            }
        }
    }

    /**
     * Records the header width before the menu items are inflated, then publishes the menu so the
     * menu observers can act on it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val headerContainer = findViewById<ConstraintLayout>(R.id.box_details_plus_header_container)
        headerWidth = headerContainer.width
        menuInflater.inflate(R.menu.sort_menu, menu)
        menuLiveData.emit(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Waits for the next global layout of the header, so the container and dot widths are measured
     * values, then removes the listener so it runs once per call; each call registers its own
     * listener.
     */
    private fun updateHeader(box: Box, date: String?) {
        val headerContainer = findViewById<ConstraintLayout>(R.id.box_details_plus_header_container)
        headerContainer
            .viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    headerContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutFilterAndDate(normalizeLocation(box.location), date)
                }
            })
    }

    /**
     * Formats with a two-digit day, the locale's abbreviated month name and a four-digit year,
     * using the view model's locale or else the device default; a null date gives the default
     * top-bar date string.
     */
    private fun formatDate(localDate: LocalDate?): String {
        val locale = viewModel.locale ?: Locale.getDefault()
        return localDate?.format(DateTimeFormatter.ofPattern("dd MMM yyyy", locale))
            ?: getString(R.string.box_details_top_bar_date_default)
    }

    /**
     * Chooses one of four constraint layouts for the location text, divider dot and date from
     * their measured widths against the space left in the header, then sets the texts. Both over
     * half splits the width at the dot; only the location over half packs it and wraps the date;
     * any other overflow lets the date fill what remains; if both fit they sit side by side from
     * the start.
     */
    private fun layoutFilterAndDate(filter: String, date: String?) {
        val threeQuarterMargin = resources.getDimensionPixelSize(R.dimen.three_quarter_margin)
        // Horizontal space taken by margins and the divider dot around the texts
        val dateSpace = date?.run {
            (threeQuarterMargin +
                    threeQuarterMargin +
                    findViewById<View>(R.id.box_details_plus_header_divider_dot).width +
                    threeQuarterMargin +
                    threeQuarterMargin)
        } ?: (threeQuarterMargin + threeQuarterMargin)

        // actionsSpace adds the header's end padding; the rest of the header width is what both
        // texts share. Example: margin 12, dot 8, width 300, padding 16: dateSpace 56,
        // actionsSpace 72, text width 228, half 114.
        val actionsSpace = dateSpace + findViewById<ConstraintLayout>(R.id.box_details_plus_header_container).paddingEnd
        val topBarTextWidth = findViewById<ConstraintLayout>(R.id.box_details_plus_header_container).width - actionsSpace

        val topBarHalfWidth = topBarTextWidth / 2
        val locationWidth = findViewById<TextView>(R.id.box_details_plus_header_filter).run {
            paint.measureText(filter)
        }
        // Widths are measured with each TextView's own paint, so font and size match what will be
        // drawn; a missing date counts as 0.
        val dateWidth = date?.let { findViewById<TextView>(R.id.box_details_plus_header_date).run { paint.measureText(date) } } ?: 0f
        // Example continued: location 150 and date 100 sum to 250 > 228, and only the location
        // exceeds 114, so the second branch applies.
        if (locationWidth + dateWidth > topBarTextWidth) {
            // Both over half: the dot is centred in the parent and each text is bounded by it, so
            // they split the width in two.
            if (locationWidth > topBarHalfWidth && dateWidth > topBarHalfWidth) {
                ConstraintSet().apply {
                    clone(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                    connect(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END, findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.START)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.START, findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    applyTo(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                }
            } else if (locationWidth > topBarHalfWidth) {
                // Only the location over half: the filter runs from the parent start to the dot in
                // a packed chain and the date wraps its content after the dot; the later
                // WRAP_CONTENT call replaces the width of 1 set earlier, since ConstraintSet keeps
                // the last value.
                ConstraintSet().apply {
                    clone(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                    connect(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END, findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.START)
                    setHorizontalChainStyle(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.CHAIN_PACKED)
                    constrainWidth(findViewById<TextView>(R.id.box_details_plus_header_date).id, 1)
                    connect(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.START, findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END)
                    connect(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END, findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.START)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.START, findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    constrainWidth(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.WRAP_CONTENT)
                    applyTo(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                }
            } else {
                // Reached when the date is over half, or neither is but together they overflow:
                // the filter wraps from the start and the date's final width of 0 means match
                // constraints, so it fills the space between the dot and the parent end.
                ConstraintSet().apply {
                    clone(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                    connect(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    clear(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END)
                    constrainWidth(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.WRAP_CONTENT)
                    connect(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.START, findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END)
                    clear(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.START, findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END)
                    connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    constrainWidth(findViewById<TextView>(R.id.box_details_plus_header_date).id, 0)
                    applyTo(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                }
            }
        } else {
            // Both fit: filter, dot and date wrap their content and follow one another from the
            // start, with no end constraints.
            ConstraintSet().apply {
                clone(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
                connect(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                clear(findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END)
                constrainWidth(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.WRAP_CONTENT)
                connect(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.START, findViewById<TextView>(R.id.box_details_plus_header_filter).id, ConstraintSet.END)
                clear(findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END)
                connect(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.START, findViewById<View>(R.id.box_details_plus_header_divider_dot).id, ConstraintSet.END)
                clear(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.END)
                constrainWidth(findViewById<TextView>(R.id.box_details_plus_header_date).id, ConstraintSet.WRAP_CONTENT)
                applyTo(findViewById<ConstraintLayout>(R.id.box_details_plus_header_container))
            }
        }

        // Texts are set after the constraints; with a null date the date view keeps its previous
        // text, which the box observer has hidden.
        findViewById<TextView>(R.id.box_details_plus_header_filter).text = filter

        date?.let {
            findViewById<TextView>(R.id.box_details_plus_header_date).text = it
        }
    }

    /**
     * Falls back to the default location string for null or empty input, then lower-cases it in
     * the default locale and capitalises only the first character. Example: 'LAKE DISTRICT'
     * becomes 'Lake district'.
     */
    private fun normalizeLocation(filter: String?): String {
        val filterLocation = filter.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.box_details_top_bar_location_default)
        return filterLocation.toLowerCase().capitalize()
    }

    /**
     * Sets the initial tab look: styled labels, All in the bold font and Plus in the regular one,
     * CHANGING transitions on the tab layout so re-constraining the underline animates, and an
     * underline on the covid banner's 'more' text.
     */
    private fun setupTabs() {
        findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_plus).run {
            text = getString(R.string.plus_plus_tab).toStyledText()
        }

        findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_all).run {
            text = getString(R.string.plus_all_tab).toStyledText()
        }

        findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_all).run {
            typeface = ResourcesCompat.getFont(this@BoxDetailsWithPlusOnAllTabActivity, R.font.din_comp_bold)
        }

        findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_plus).run {
            typeface = ResourcesCompat.getFont(this@BoxDetailsWithPlusOnAllTabActivity, R.font.din_comp)
        }

        findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout).let { container ->
            val layoutTransition = container.layoutTransition
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            container.layoutTransition = layoutTransition
        }

        findViewById<View>(R.id.box_details_plus_covid_overlay_layout)
            .findViewById<View>(R.id.box_details_covid_row)
            .findViewById<TextView>(R.id.box_details_covid_banner_more).let {
                // Adds the underline flag to the existing paint flags instead of replacing them.
                it.setPaintFlags(it.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
            }
    }

    /**
     * Switches the pager page, bolds the selected tab's label and moves the underline view under
     * it by re-constraining it inside the tab layout. For All the underline spans the All text;
     * for Plus it spans from the plus icon to the end of the plus text. A null tab reapplies the
     * cloned constraints unchanged.
     */
    private fun selectTab(selectedTab: Tab?) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout))
        if (selectedTab == Tab.All) {
            findViewById<ViewPager>(R.id.box_details_plus_view_pager).setCurrentItem(0, true)
            findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_all)
                .setTypeface(ResourcesCompat.getFont(this, R.font.din_comp), Typeface.BOLD)
            findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_plus)
                .setTypeface(ResourcesCompat.getFont(this, R.font.din_comp), Typeface.NORMAL)
            constraintSet.connect(findViewById<View>(R.id.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.START, findViewById<TextView>(
                R.id.box_details_plus_header_tablayout_tab_all).id, ConstraintSet.START)
            constraintSet.connect(findViewById<View>(R.id.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.END, findViewById<TextView>(
                R.id.box_details_plus_header_tablayout_tab_all).id, ConstraintSet.END)
            constraintSet.connect(findViewById<View>(R.id.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM)
        } else if (selectedTab == Tab.Plus) {
            // Notifies the adapter before moving to page 1, so the pager works with the adapter's
            // current page count.
            pagerAdapter?.notifyDataSetChanged()
            findViewById<ViewPager>(R.id.box_details_plus_view_pager).setCurrentItem(1, true)
            findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_plus)
                .setTypeface(ResourcesCompat.getFont(this, R.font.din_comp), Typeface.BOLD)
            findViewById<TextView>(R.id.box_details_plus_header_tablayout_tab_all)
                .setTypeface(ResourcesCompat.getFont(this, R.font.din_comp), Typeface.NORMAL)
            constraintSet.connect(findViewById<View>(R.id.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.START, findViewById<ImageView>(
                R.id.box_details_plus_header_tablayout_tab_plus_icon).id, ConstraintSet.START)
            constraintSet.connect(findViewById<View>(R.id.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.END, findViewById<TextView>(
                R.id.box_details_plus_header_tablayout_tab_plus).id, ConstraintSet.END)
            constraintSet.connect(findViewById<View>(R.id.box_details_plus_header_tablayout_tab_underline).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout))
    }

    /**
     * Page views are found by tag inside the pager; every step is a safe call, so this and the
     * helpers below do nothing when the page is not currently created.
     */
    private fun setNormalListVisible(visible: Boolean) {
        findViewById<ViewPager>(R.id.box_details_plus_view_pager)
            ?.findViewWithTag<View>(NORMAL_LIST_VIEW_PAGER_TAG)
            ?.findViewById<View>(R.id.box_details_with_plus_on_all_tab_recycler_view)
            ?.setVisible(visible)
    }

    private fun setTabLayoutVisible(visible: Boolean) {
        findViewById<ConstraintLayout>(R.id.box_details_plus_header_tablayout).setVisible(visible)
    }

    /**
     * Loading view of the All page.
     */
    private fun setLoadingVisible(visible: Boolean) {
        findViewById<ViewPager>(R.id.box_details_plus_view_pager)
            ?.findViewWithTag<View>(NORMAL_LIST_VIEW_PAGER_TAG)
            ?.findViewById<View>(R.id.box_details_with_plus_on_all_tab_loading_view)
            ?.setVisible(visible)
    }

    /**
     * Loading view of the Plus page, found under the plus page tag.
     */
    private fun setPlusLoadingVisible(visible: Boolean) {
        findViewById<ViewPager>(R.id.box_details_plus_view_pager)
            ?.findViewWithTag<View>(PLUS_LIST_VIEW_PAGER_TAG)
            ?.findViewById<View>(R.id.box_details_plus_plus_loading_view)
            ?.setVisible(visible)
    }

    private fun setNoResultsVisible(visible: Boolean) {
        findViewById<ViewPager>(R.id.box_details_plus_view_pager)
            ?.findViewWithTag<View>(NORMAL_LIST_VIEW_PAGER_TAG)
            ?.findViewById<View>(R.id.box_details_with_plus_on_all_tab_no_results)
            ?.setVisible(visible)
    }

    private fun setNetworkUnavailableVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.network_unavailability_layout).setVisible(visible)
    }

    private fun setViewPagerVisible(visible: Boolean) {
        findViewById<ViewPager>(R.id.box_details_plus_view_pager).setVisible(visible)
    }

    private fun setFabVisible(visible: Boolean) {
        findViewById<View>(R.id.box_details_plus_normal_list_fab).setVisible(visible)
    }

    /**
     * The two empty-state buttons use safe calls, since Activity.findViewById returns null when
     * they are not in the view hierarchy.
     */
    private fun setHeaderEnabled(enabled: Boolean) {
        findViewById<ConstraintLayout>(R.id.box_details_plus_header_container).isEnabled = enabled
        findViewById<TextView>(R.id.box_details_plus_header_date).isEnabled = enabled
        findViewById<TextView>(R.id.box_details_plus_header_filter).isEnabled = enabled
        findViewById<TextView>(R.id.box_details_empty_button)?.isEnabled = enabled
        findViewById<TextView>(R.id.box_details_refine_results_empty_button)?.isEnabled = enabled
    }

    /**
     * Sets the enabled state of every part of the sort/map button, including the map parts hidden
     * when the map is off, and passes the same flag to the adapter.
     */
    private fun setFilterEnabled(enabled: Boolean) {
        listOf(
            R.id.box_details_plus_normal_list_sort_and_map_fab_background,
            R.id.box_details_plus_normal_list_sort_and_map_fab_sort_background,
            R.id.box_details_plus_normal_list_sort_and_map_fab_sort_icon,
            R.id.box_details_plus_normal_list_sort_and_map_fab_sort_text,
            R.id.box_details_plus_normal_list_sort_and_map_fab_map_background,
            R.id.box_details_plus_normal_list_sort_and_map_fab_map_text
        ).forEach {
            findViewById<View>(it).isEnabled = enabled
        }

        pagerAdapter?.setEnabled(enabled)
    }

    /**
     * The refine-results view replaces the plus list only when the state is empty and the Plus tab
     * is selected; in every other case the list is shown and the empty view hidden, even with no
     * items. hasSelectedPartner picks the text and image: the all-tab no-results message when
     * true, the no-filters message when false.
     */
    private fun updatePlusEmptyState(emptyState: Boolean, selectedTab: Tab?, hasSelectedPartner: Boolean) {
        val refineSearchView = findViewById<ViewPager>(R.id.box_details_plus_view_pager)
            ?.findViewWithTag<View>(PLUS_LIST_VIEW_PAGER_TAG)
            ?.findViewById<View>(R.id.box_details_refine_results)

        val recyclerViewPlus = findViewById<ViewPager>(R.id.box_details_plus_view_pager)
            ?.findViewWithTag<View>(PLUS_LIST_VIEW_PAGER_TAG)
            ?.findViewById<View>(R.id.box_details_plus_plus_recycler_view)

        val descriptionView = refineSearchView?.findViewById<TextView>(R.id.box_details_refine_results_empty_description)
        val imageView = refineSearchView?.findViewById<ImageView>(R.id.box_details_refine_results_empty_image)

        if (emptyState && selectedTab == Tab.Plus) {
            if (hasSelectedPartner) {
                descriptionView?.text = getString(R.string.plus_all_tab_plus_no_results).toStyledText()
                imageView?.setImageDrawable(getDrawable(R.drawable.ic_icon_all_no_results))
            } else {
                descriptionView?.text = getString(R.string.plus_no_filters_description).toStyledText()
                imageView?.setImageDrawable(getDrawable(R.drawable.ic_icon_sbx_plus_no_results))
            }

            refineSearchView?.show()
            recyclerViewPlus?.hide()
        } else {
            recyclerViewPlus?.show()
            refineSearchView?.hide()
        }
    }

    /**
     * Tells the view model each time the screen comes to the foreground, after the base class has
     * resumed.
     */
    override fun onResume() {
        super.onResume()
        viewModel.onScreenResumed()
    }

    /**
     * Both menu actions only notify the view model and consume the event; other items go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort -> viewModel.onSortClick()
            R.id.action_favourites_box_details_sort_menu -> viewModel.onFavouriteClick()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Add and Remove errors show a snackbar with the matching message over the content view and
     * pass the error's activity id and favourite flag to the adapter; a network error updates the
     * adapter without a snackbar and dispatches NoNetworkAction. Other and null do nothing.
     */
    private fun handleFavouriteEvent(event: Favourites.Error?) = when (event) {
        is Favourites.Error.Remove -> {
            CustomSnackbar.make(
                findViewById<ViewGroup>(
                    android.R.id.content
                ), 0, R.layout.snackbar_favourites_error_layout
            ).setMessage(getString(R.string.favourites_error_bar_remove_message), R.id.snackbar_favourites_error_text).show()
            pagerAdapter?.updateFavourite(event.activityId, event.isFavourite)
        }
        is Favourites.Error.Add -> {
            CustomSnackbar.make(
                findViewById<ViewGroup>(
                    android.R.id.content
                ), 0, R.layout.snackbar_favourites_error_layout
            ).setMessage(getString(R.string.favourites_error_bar_add_message), R.id.snackbar_favourites_error_text).show()
            pagerAdapter?.updateFavourite(event.activityId, event.isFavourite)
        }
        is Favourites.Error.Network -> {
            pagerAdapter?.updateFavourite(event.activityId, event.isFavourite)
            dispatch(BoxesActions.NoNetworkAction)
        }
        is Favourites.Error.Other -> Unit
        null -> Unit
    }

    /**
     * Disposes the sort-sheet click subscription, which is held outside disposables.
     */
    override fun onDestroy() {
        super.onDestroy()
        connectivityDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    /**
     * Keys shared across this activity: the intent extra key for the parameters, fragment tags for
     * the two bottom sheets, the page view tags used by the visibility helpers, and the
     * refine-search request code matched in onActivityResult.
     */
    companion object {
        private const val TAG = "BoxDetailsWithPlusOnAllTabActivity"
        private const val STATE_BOX_DETAILS_PLUS_PARAMETERS =
            "BoxDetailsWithPlusOnAllTabActivity.BOX_DETAILS_PLUS_PARAMETERS"
        private const val BOTTOM_SHEET_EXTRA_NIGHT_DIALOG_TAG =
            "BoxDetailsWithPlusOnAllTabActivity.BOTTOM_SHEET_EXTRA_NIGHT_DIALOG_TAG"
        private const val BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG =
            "BoxDetailsWithPlusOnAllTabActivity.BOTTOM_SHEET_BED_BANK_NO_AVAILABILITY_DIALOG_TAG"
        private const val NORMAL_LIST_VIEW_PAGER_TAG = "NormalListViewPagerTag"
        private const val PLUS_LIST_VIEW_PAGER_TAG = "PlusListViewPagerTag"
        private const val GO_TO_REFINE_SEARCH_REQUEST_CODE = 1000
    }
}
