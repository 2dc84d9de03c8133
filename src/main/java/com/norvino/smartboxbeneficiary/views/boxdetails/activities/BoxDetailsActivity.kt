/*
 * Shows the activities of one box in a list under a collapsing app bar whose header, search bar
 * and card fade and reposition as the bar scrolls. The view model's LiveData drive everything: the
 * current box and retail mode redraw the header, the display data fills the adapter and switches
 * between list, no-results and offline views, and connectivity and loading states enable or
 * disable search. Scroll offsets arrive through updateOffset and are turned into constraint
 * changes on one shared ConstraintSet, which every edit clones first. The adapter and pagination
 * listener are created in initAdapter and are used later by observers in initObservables. Screen
 * events from the view model are turned into navigation commands by the behaviour factory.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.jakewharton.rxbinding2.view.RxView
import com.mindera.skeletoid.generic.KeyboardUtils
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.getExpirationDate
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.extensions.logFilterClickedAction
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.zipLiveData
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.isEmpty
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.platform.alphaLimit
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.platform.updateAlphaAndVisibility
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.views.afterMeasured
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.children
import com.norvino.smartboxbeneficiary.extensions.views.setDrawable
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.routing.routes.OpenActivityDetailCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxOptionsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenFavouritesCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSearchCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.recyclerhelpers.SnapToStartLayoutManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationDrawerBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.EndlessRecyclerViewScrollListener
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxdetails.adapters.BoxDetailsAdapter
import com.norvino.smartboxbeneficiary.views.boxdetails.fragments.DatePickerFragment
import com.norvino.smartboxbeneficiary.views.boxdetails.utils.AppBarStateChangeListener.State
import com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels.BoxDetailsViewModel
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import com.norvino.smartboxbeneficiary.views.widget.snackbar.CustomSnackbar

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.text.DateFormat

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_box_details.*

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class BoxDetailsActivity : BaseBoxDetailsActivity<BoxDetailsViewModel>(), DateSelectionListener {

    /**
     * Created in initAdapter; the display-data observer replaces its contents and handleErrors
     * rolls back favourite toggles at a given position.
     */
    private lateinit var adapter: BoxDetailsAdapter
    /**
     * Holds the click subscription of the most recent sort dialog, so that opening a new dialog or
     * destroying the activity can dispose of it.
     */
    private var dialogClicksDisposable: Disposable? = null
    /**
     * Stays false until the first onResume, so that only later resumes ask the model to refresh
     * favourites.
     */
    private var isInitialized = false
    /**
     * Calls model.updateLastPosition as the list nears its end; it is reset whenever a first-page
     * request starts, new display data arrives or the current box changes.
     */
    private lateinit var paginationListener: EndlessRecyclerViewScrollListener
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Reused for both network_loading_constraint and box_details_container. Each use clones the
     * target layout before editing, so constraints from the other layout never leak into it.
     */
    private val sharedConstraintSet = ConstraintSet()
    /**
     * Started by updateSearchBar after search_cancel has been measured, each time the header is
     * redrawn.
     */
    internal var animatorSet = AnimatorSet()
    /**
     * Mirrors the model's sort-item visibility and decides what the sort menu action does.
     */
    internal var isSortVisibble = false
    /**
     * Emits whether the latest display data arrived online; combined with loading to enable or
     * disable search.
     */
    private val hasConnectivity = PublishSubject.create<Boolean>()
    /**
     * Emits each showLoading value. A null-free combineLatest with hasConnectivity emits only
     * after both subjects have emitted at least once.
     */
    private var loading = PublishSubject.create<Boolean>()

    override fun getPageResource(): Int = R.layout.activity_box_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Click bindings and hiding the search container happen only when rebooted is false.
        if (rebooted.not()) {
            box_details_search.setVisibilityOrGone(false)

            with(model) {
                bindClicks(
                        box_details_search_bar.findViewById<TextView>(R.id.search_criteria).clicksThrottle(),
                        box_details_search_bar.findViewById<TextView>(R.id.arrival_date).clicksThrottle(),
                        box_details_search_bar.findViewById<TextView>(R.id.search_cancel).clicksThrottle(),
                        box_details_map_fab.clicksThrottle()
                )
            }
        }
        // Aligns the loading and network views once the layout has been measured
        box_details_coordinator_container.afterMeasured {
            updateContentOffset(0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort_menu, menu)
        // The favourites action depends only on the remote flag here; the connectivity observer
        // later also hides it offline and in retail mode.
        menu?.findItem(R.id.action_favourites_box_details_sort_menu)?.isVisible = FirebaseRemoteConfiguration.isFavouriteFeatureEnabled

                menu?.findItem(R.id.action_sort)
                    ?.apply {
                icon?.setTint(getColor(R.color.colorPrimary))
            }

        // Kept so the LiveData observers can update menu items later. Observers that fire while
        // menu is still null skip the update until their next emission.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only SEARCH_REQUEST_CODE, used when navigating to the search screen, is handled here; any
     * other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SEARCH_REQUEST_CODE -> {
                handleSearchResult(resultCode, data)
            }
            else -> {
                Log.d(TAG, "onActivityResult invalid: $requestCode $resultCode $data")
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Only RESULT_OK with a FilterInformation parcel under "SearchActivity.SEARCH_KEY" changes the
     * filter; cancelled results or a missing parcel leave the filter unchanged.
     */
    private fun handleSearchResult(resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: handleSearchResult $resultCode $data")
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null) {
                    val filterInformation = data.getParcelableExtra<FilterInformation>("SearchActivity.SEARCH_KEY")
                    if (filterInformation != null) {
                        model.updateFilterInformation(filterInformation)
                    } else {
                        Log.d(TAG, "onActivityResult handleSearchResult filterInformation is null")
                    }
                }
            }
        }
    }

    override fun initToolbar() {
        super.initToolbar()
        // Registers the listener whose offsets reach updateOffset and drive all header animation.
        box_details_appbar.addOnOffsetChangedListener(appBarStateChangeListener)

        menu?.findItem(R.id.action_sort)
            ?.apply {
            icon?.setTint(getColor(R.color.colorPrimary))
        }

        model.getSortItemVisibility().observe(this, Observer {
            // Null is treated as false, so the sort action opens the more-options screen until the
            // model reports true.
            isSortVisibble = it == true
        })

        model.getFavouritedActivities().observe(this, Observer {
            menu?.findItem(R.id.action_favourites_box_details_sort_menu)
                ?.apply {
                // A filled heart shows when at least one activity is favourited, an outline when
                // the list is empty.
                setIcon(if (it.isNotEmpty()) getDrawable(R.drawable.ic_heart_filled) else getDrawable(R.drawable.ic_heart_outline))
            }
        })

        model.connectivityStateLive
            .observe(this, Observer {
                menu?.findItem(R.id.action_favourites_box_details_sort_menu)
                    ?.apply {
                    // Favourites needs all of: being online, the remote flag, and retailMode not
                    // being true (null counts as not retail).
                    isVisible = it && FirebaseRemoteConfiguration.isFavouriteFeatureEnabled && model.retailMode.value != true
                }
                menu?.findItem(R.id.action_sort)
                    ?.apply {
                    // Offline the sort action stays visible but disabled; only retail mode hides
                    // it.
                    isEnabled = it
                    isVisible = model.retailMode.value != true
                }
            })

        // Whenever the box or retail mode changes, the header and the animation are redrawn with
        // the last known app bar state and offset, so they match the current scroll position
        // without waiting for a scroll.
        model.currentBox
                .zipLiveData(model.retailMode)
                .observe(this, Observer {
                    it?.let {
                        updateAppBarHeader(it.first, lastAppBarState, lastOffset, it.second)
                        updateAnimation(it.first, lastAppBarState, lastOffset, it.second)
                    }
                })
    }

    /**
     * Called with the app bar's scroll offset. The loading and network views are moved first,
     * apart from the multipleLet block, which receives the last app bar state, the current box and
     * the retail mode.
     */
    override fun updateOffset(abs: Int) {
        val currentBox = model.currentBox.value
        val retailMode = model.retailMode.value
        updateContentOffset(abs)
        multipleLet(lastAppBarState, currentBox, retailMode) { appBarState, box, isInRetailMode ->
            updateAppBarHeader(box, appBarState, abs, isInRetailMode)
            updateAnimation(box, appBarState, abs, isInRetailMode)
        }
    }

    override fun initContent() {
        super.initContent()
        initAdapter()
    }

    /**
     * The same layoutManager instance must go to both the pagination listener and the
     * RecyclerView, because the listener reads item positions from it.
     */
    private fun initAdapter() {

        layoutManager = SnapToStartLayoutManager(this)

        paginationListener = object : EndlessRecyclerViewScrollListener(this@BoxDetailsActivity.layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d(TAG, "paginationListener ---------------Z OnLoadMore --------------- $totalItemsCount")
                model.updateLastPosition(totalItemsCount)
            }
        }

        box_details_experience_list.apply {
            layoutManager = this@BoxDetailsActivity.layoutManager
            itemAnimator = DefaultItemAnimator()
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            addOnScrollListener(paginationListener)
            addOnScrollListener(getScrollListener())
        }

        adapter = BoxDetailsAdapter()
        // Hands the adapter's event subject to the model so item interactions reach the view
        // model.
        model.setAdapterSubject(adapter.getSubject())

        box_details_experience_list.adapter = adapter
    }

    /**
     * On every scroll event the sort option counts as available once the first visible item index
     * is above 0, meaning the top item has scrolled away.
     */
    private fun getScrollListener(): RecyclerView.OnScrollListener =
            (object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    when (val layoutManager = recyclerView.layoutManager) {
                        is LinearLayoutManager -> {
                            (layoutManager as LinearLayoutManager)
                                    .let {
                                        Log.v(TAG, "getScrollListener(${it.findFirstVisibleItemPosition()})")
                                        updateSortOptionVisibility(it.findFirstVisibleItemPosition() > 0)
                                    }
                        }
                    }
                }
            })

    private fun updateSortOptionVisibility(isVisible: Boolean) {
        model.updateSortItemVisibility(isVisible)
    }

    /**
     * The sort action shows the sort dialog only while isSortVisibble is true, otherwise it opens
     * the more-options screen. Both handled items return true to consume the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_sort -> {
            if (isSortVisibble) showSortDialog() else model.goToMoreOptionsScreen()
            true
        }
        R.id.action_favourites_box_details_sort_menu -> {
            model.goToFavouritesScreen()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Disposes of the last sort dialog's click subscription so it cannot call into the model after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialogClicksDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Brings back the toolbar state saved when the screen went offline. connectedAppBarState is
     * cleared afterwards, so a saved state is applied at most once, and a null or intermediate
     * state changes nothing.
     */
    private fun restoreCollapsingToolbarState() {
        Log.v(TAG, "restoreCollapsingToolbarState($connectedAppBarState)")
        when (connectedAppBarState) {
            State.EXPANDED -> expandToolbar()
            State.COLLAPSED -> collapseToolbar()
            else -> {}
        }
        connectedAppBarState = null
    }

    /**
     * Remembers the current app bar state before expanding for the offline view, so
     * restoreCollapsingToolbarState can return to it when connectivity comes back.
     */
    private fun saveCollapsingToolbarStateAndExpand() {
        connectedAppBarState = lastAppBarState
        Log.v(TAG, "saveCollapsingToolbarStateAndExpand($connectedAppBarState)")
        expandToolbar()
    }

    private fun disableArrivalDate() {
        updateArrivalDate(isEnabled = false, startDrawable = R.drawable.ic_calendar_gray)
    }

    /**
     * Enabling and disabling use this single helper, which switches the arrival date field's state
     * and its calendar icon together.
     */
    private fun updateArrivalDate(isEnabled: Boolean, @DrawableRes startDrawable: Int) {
        val arrivalDate = box_details_search_bar.findViewById<TextView>(R.id.arrival_date)
        arrivalDate.isEnabled = isEnabled
        arrivalDate.setDrawable(ContextCompat.getDrawable(this, startDrawable))
    }

    /**
     * Besides hiding the empty view, this enables the arrival date again and allows scrolling.
     */
    private fun hideNoResults() {
        box_details_empty.setVisibilityOrGone(false)
        enableArrivalDate()
        enableScrolling()
    }

    private fun enableArrivalDate() {
        updateArrivalDate(isEnabled = true, startDrawable = R.drawable.ic_calendar)
    }

    /**
     * A retry request is sent only when shouldRetry is set; otherwise the positive button does
     * nothing here.
     */
    override fun yesButtonListener() {
        if (shouldRetry) {
            model.callRetryRequest()
        }
    }

    /**
     * Builds a new dialog on each call. The two options are tagged "selection" and "rating", the
     * same values compared with the current box's sort, so the active option is drawn in the
     * primary colour and the others in the neutral colour.
     */
    private fun showSortDialog() {
        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_sort_activity)
            findViewById<TextView>(R.id.activity_sort_custom).tag = "selection"
            findViewById<TextView>(R.id.activity_sort_rating).tag = "rating"
            (findViewById<TextView>(R.id.activity_sort_custom).parent as ViewGroup).children.forEach {
                if (it.tag == mainStore.state.boxes.getCurrentBox()?.sort) {
                    (it as TextView).setTextColor(ContextCompat.getColor(this@BoxDetailsActivity, R.color.colorPrimary))
                } else {
                    (it as TextView).setTextColor(ContextCompat.getColor(this@BoxDetailsActivity, R.color.colorNeutralPlus))
                }
            }
        }

        // Only the two known tags log a tracking event, set the sort type and clear the current
        // activity; the dialog is dismissed in every case.
        val sortOptionClicked = { view: View ->

            val tag = view.tag

            if (tag == "rating" || tag == "selection") {

                TrackingManager.logFilterClickedAction(tag as String)

                model.setSortType(tag)

                clearCurrentActivity()
            }
            dialog.dismiss()
        }

        // Clicks from both options are merged and throttled, and the subscription replaces the
        // previous dialog's through updateDisposable.
        updateDisposable(
                Observable.merge(
                        RxView.clicks(dialog.findViewById<TextView>(R.id.activity_sort_custom)).map { dialog.findViewById<TextView>(R.id.activity_sort_custom) },
                        RxView.clicks(dialog.findViewById<TextView>(R.id.activity_sort_rating)).map { dialog.findViewById<TextView>(R.id.activity_sort_rating) })
                        .throttle()
                        .subscribe(sortOptionClicked))

        dialog.show()
        // The window size is set after show so that the dialog spans the full width of the screen.
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Keeps at most one live dialog subscription by disposing of the previous one before storing
     * the new one.
     */
    private fun updateDisposable(disposable: Disposable) {
        dialogClicksDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        dialogClicksDisposable = disposable
    }

    /**
     * Redraws every header element from the box in a fixed order. The toolbar height is set first,
     * so the title and later views are laid out against the new size.
     */
    private fun updateAppBarHeader(currentBox: Box, appBarState: State?, offset: Int, isInRetailMode: Boolean) {
        updateToolbarSize(currentBox, isInRetailMode)
        updateAppBarTitle(appBarState, offset, currentBox)
        updateTopImage(currentBox)
        updateVoucherCode(currentBox, isInRetailMode)
        updateExpirationDate(currentBox, isInRetailMode)
        updateArrivalDate(currentBox.date)
        updateSearchBar()
    }


    private fun updateSearchBar() {
        search_cancel.afterMeasured {
            animatorSet.start()
        }
    }


    /**
     * Toolbar height is the theme's action bar size plus searchExtraSize, plus calendarExtraSize
     * for a stay box outside retail mode. If the attribute does not resolve, the height is left
     * unchanged.
     */
    private fun updateToolbarSize(box: Box?, isInRetailMode: Boolean) {
        val typedValue = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {

            var finalHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
            val extraHeight = resources.getDimensionPixelSize(R.dimen.searchExtraSize)

            if (!isInRetailMode && box?.isStayBox() == true)
                finalHeight += extraHeight + resources.getDimensionPixelSize(R.dimen.calendarExtraSize)
            else finalHeight += extraHeight

            toolbar.layoutParams.height = finalHeight
            Log.i(TAG, "height $finalHeight")
        }

    }

    /**
     * The title fades in only over the last collapseOffset pixels of the scroll range. For
     * example, with a range of 400 and a collapseOffset of 16, animationOffset is 384, and an
     * offset of 392 gives (400 - 392) / 16 = 0.5 before alphaLimit, so the alpha is 0.5. Below 384
     * the title is hidden. A collapsed state or a full offset gives 1, and a range of 0 hides it.
     */
    private fun updateAppBarTitle(appBarState: State?, offset: Int, currentBox: Box?) {
        val boxName = currentBox?.name ?: ""
        val collapseOffset = resources.getDimensionPixelSize(R.dimen.default_margin)
        val animationOffset = box_details_appbar.totalScrollRange - collapseOffset
        var isVisible = true

        val alpha: Float =
                if (box_details_appbar.totalScrollRange == 0) {
                    isVisible = false
                    0f
                } else if (appBarState == State.COLLAPSED) {
                    1f
                } else if (offset < box_details_appbar.totalScrollRange) {
                    when {
                        offset >= animationOffset -> (1 - ((box_details_appbar.totalScrollRange - offset).toFloat() / collapseOffset).alphaLimit())
                        offset >= animationOffset -> toolbar_title.alpha
                        else -> {
                            isVisible = false
                            0f
                        }
                    }
                } else {
                    1f
                }

        updateAppBarTitle(boxName, alpha, isVisible)
    }

    private fun updateTopImage(box: Box) {
        // The top image is always requested at the VOUCHER_INPUT size; a missing main image passes
        // null.
        val topImage: String? = box.mainImage?.getFullUrl(ItemImage.ImageSize.VOUCHER_INPUT)
        updateTopImage(topImage)
    }

    private fun updateVoucherCode(currentBox: Box, isInRetailMode: Boolean) {
        // The voucher code is hidden in retail mode.
        updateVoucherCode(currentBox.voucherCode, visibility = !isInRetailMode)
    }

    /**
     * Formats the expiry date with the short style of the app's selected locale; a box without an
     * expiry date passes null text. Hidden in retail mode.
     */
    private fun updateExpirationDate(currentBox: Box, isInRetailMode: Boolean) {
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LanguageManager.selectedLocale)
        val expiryDate = currentBox.getExpirationDate()
        Log.v(TAG, "box_details_expire $expiryDate")

        updateExpirationDate(expiryDate?.let { dateFormat.format(it) }, visibility = !isInRetailMode)
    }

    /**
     * A set date is shown as day and abbreviated month; without a date the placeholder string is
     * shown instead.
     */
    private fun updateArrivalDate(date: LocalDate?) {
        date?.format(DateTimeFormatter.ofPattern("dd MMM"))
                ?.let {
                    box_details_search_bar.findViewById<TextView>(R.id.arrival_date).text = it
                }
                ?: run {
                    box_details_search_bar.findViewById<TextView>(R.id.arrival_date).text = getString(R.string.search_arrival_date)
                }
    }

    /**
     * Chooses the header layout from the offset: at 0 or below the fully expanded state, at or
     * above totalScrollRange the fully collapsed state, and in between a state scaled to the
     * offset. The calendar options appear only for stay boxes outside retail mode.
     */
    private fun updateAnimation(currentBox: Box, appBarState: State?, offset: Int, isInRetailMode: Boolean) {
        val shouldShowArrivalDate = !isInRetailMode && currentBox.isStayBox()
        Log.i(TAG, "observe offsetLiveData offset($offset) appBarState($appBarState) isInRetailMode($isInRetailMode) shouldShowArrivalDate($shouldShowArrivalDate) box($currentBox)")

        if(offset <= 0) {
            updateAnimationInitialState(offset, shouldShowArrivalDate, isInRetailMode)
        } else if(offset < box_details_appbar.totalScrollRange) {
            updateMidAnimationState(offset, shouldShowArrivalDate, isInRetailMode)
        } else {
            updateAnimationFinalState(offset, appBarState, shouldShowArrivalDate, isInRetailMode)
        }
    }

    /**
     * Pushes the network-unavailable and loading views up by the app bar's remaining visible
     * height. For example, with a range of 400 and an offset of -150 the bottom margin is 250. The
     * absolute value makes the sign of the offset irrelevant.
     */
    internal fun updateContentOffset(offset: Int) {
        Log.v(TAG, "updateContentOffset scrollRange(${box_details_appbar.totalScrollRange}) offset($offset)")
        sharedConstraintSet.clone(network_loading_constraint)
        sharedConstraintSet.connect(network_unavailability_layout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, box_details_appbar.totalScrollRange - abs(offset))
        sharedConstraintSet.connect(box_details_activities_loading.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, box_details_appbar.totalScrollRange - abs(offset))
        sharedConstraintSet.applyTo(network_loading_constraint)
    }

    override fun initObservables() {
        super.initObservables()

        model.getArrivalDate().observe(this, Observer {
            updateArrivalDate(it)
        })


        model.getOpenDatePicker().observe(this, Observer {
            presentDatePicker()
        })

        // Reacts only when the box's filter changes. The cancel button shows only for a non-empty
        // filter, and the criteria text comes from the filter.
        model.currentBox
                .distinctUntilChanged { box: Box? -> box?.filter }
                .observe(this, Observer {
                    Log.d(TAG, " searchText: $it")

                    it?.run {
                        box_details_search_bar.findViewById<TextView>(R.id.search_cancel).setVisibilityOrGone(filter.isEmpty().not())
                        box_details_search_bar.findViewById<TextView>(R.id.search_criteria).text = filter.getDisplayText()
                    }
                })
        model.getCurrentActivityIndex().observe(this, Observer {
            Log.i(TAG, "getCurrentActivityIndex " + it)

            // A null index is ignored; any other index scrolls the list to that card.
            it?.let { index -> positionCardList(index) }
        })

        model.getMapFabVisibility().observe(this, Observer {
            Log.i(TAG, "getMapFabVisibility " + it)

            // The map button becomes invisible rather than gone when the value is false or null,
            // so the layout does not shift.
            box_details_map_fab.setVisibilityOrInvisible(it == true)
        })

        model.getSortClicked().observe(this, Observer {
            showSortDialog()
        })

        model.getCancelSearch().observe(this, Observer {
            // Cancelling a search clears the filter by setting an empty FilterInformation.
            model.updateFilterInformation(FilterInformation())
        })


        // A fifth value of 0 resets pagination and shows the loading view; requests with any other
        // fifth value leave both alone.
        model.getRequestContent()
                .observe(this, Observer {
                    if (it?.fifth == 0) {
                        paginationListener.resetState()
                        showLoading(true)
                    }
                })

        model.getCurrentSearchTermToDisplay().observe(this, Observer {
            search_criteria.text = it ?: ""
        })

        // Combines the display data with the box's sort, connectivity and the scroll-to-top flag.
        // The sort value itself is not read in this observer; first, third and fourth are.
        model.getCurrentDataToDisplay()
                .distinctUntilChanged()
                .zipNullableLiveData(model.currentBox.distinctUntilChanged { box: Box? -> box?.sort }, model.connectivityStateLive.distinctUntilChanged(), model.shouldScrollToTop)
                .observe(this, Observer { it ->
                    it?.let {

                        val displayInfo = it.first
                        val isOnline = it.third
                        val shouldScrollToTop = it.fourth

                        // A null online value counts as offline for the search-enabling logic.
                        hasConnectivity.onNext(isOnline == true)

                        Log.v(TAG, "Update displayData size(${displayInfo?.size}) hasConnectivity($isOnline)")
                        displayInfo?.let {
                            when {
                            //Only 1 item so far means that no results are available
                                displayInfo.size == 1 -> {
                                    KeyboardUtils.hideKeyboard(this)

                                    val firstItem = displayInfo.first()

                                    when {
                                        // Online with nothing but the sort header means no
                                        // results, so the toolbar state is restored and the empty
                                        // view shown. Offline the network view is shown instead
                                        // and the toolbar state saved before expanding.
                                        firstItem is SortInfo && isOnline == true -> {
                                            restoreCollapsingToolbarState()
                                            hideListOfResults()
                                            showNoResults()
                                            hideNetworkUnavailable()
                                        }
                                        firstItem is SortInfo && isOnline == false -> {
                                            hideListOfResults()
                                            hideNoResults()
                                            showNetworkUnavailable()
                                            saveCollapsingToolbarStateAndExpand()
                                        }
                                    }
                                }
                            //Regular list
                                else -> {
                                    showListOfResults()
                                    //Perform a scroll to top
                                    if (shouldScrollToTop == true && isOnline == true) {
                                        // Scrolling to the top also needs a fifth request value of
                                        // 0, which updateScroll checks.
                                        updateScroll()
                                    }

                                    hideNoResults()
                                    hideNetworkUnavailable()
                                }
                            }

                            // Pagination is reset before the adapter gets the new list, so page
                            // counting starts from the new data.
                            paginationListener.resetState()

                            adapter.update(displayInfo.toMutableList())
                            showLoading(false)

                            // A null online value is treated like online here and restores the
                            // toolbar; only an explicit false keeps the offline layout.
                            if (isOnline != false) {
                                restoreCollapsingToolbarState()
                            } else {
                                Log.v(TAG, "Update showing no network state")
                            }
                        }
                                ?: run {
                                    // With no display data, only an explicit offline value
                                    // switches to the network-unavailable view; null data while
                                    // online or unknown leaves the screen unchanged.
                                    if (it.third == false) {
                                        box_details_map_fab.setVisibilityOrInvisible(false)
                                        hideListOfResults()
                                        hideNoResults()
                                        showNetworkUnavailable()
                                        showLoading(false)
                                        saveCollapsingToolbarStateAndExpand()
                                    }
                                }
                    }
                })
        // Any change to the current box resets pagination so the next load-more starts from the
        // new box's list.
        model.currentBox
                .distinctUntilChanged()
                .observe(this, Observer { box ->
                    if (box != null) {
                        paginationListener.resetState()
                    }
                })

        // Search and the arrival date are enabled while online or while loading. For example,
        // offline and not loading gives false, which disables search and greys out the calendar.
        Observable.combineLatest(
                hasConnectivity,
                loading,
                BiFunction<Boolean, Boolean, Boolean> { isOnline, isLoading -> isOnline || isLoading }
        )
                .subscribe {
                    it?.let {
                        setSearchEnabled(it)
                        if (it) enableArrivalDate() else disableArrivalDate()
                    }

                }
                .addTo(disposables)

        // Each favourites state passes its error, which may be null, to handleErrors, which
        // ignores null.
        model.getFavouritesState()
            .observe(this, Observer { state ->
                state.error.let {
                    handleErrors(it)
                }
            })
    }

    /**
     * A target more than ITEMS_PER_PAGE away from the first fully visible item is jumped to at
     * once, so the smooth scroll that follows is short. The smooth scroll runs 150 ms later and
     * only when the index lies within the adapter's item count.
     */
    private fun positionCardList(position: Int) {

        if (Math.abs(position - layoutManager.findFirstCompletelyVisibleItemPosition()) > BoxesActions.ITEMS_PER_PAGE) {
            Log.d(TAG, "positionCardList scrollTo position($position)")
            layoutManager.scrollToPositionWithOffset(position,0)
            expandToolbarAfterSelectingActivity()
        }
        Handler().postDelayed({
            if (position < (box_details_experience_list.layoutManager?.itemCount ?: 0) && position >= 0) {
                Log.d(TAG, "positionCardList smoothScrollTo position($position)")
                box_details_experience_list.smoothScrollToPosition(position)
                expandToolbarAfterSelectingActivity()
            }
        }, 150)
    }

    private fun expandToolbarAfterSelectingActivity() {
        // The state is marked COLLAPSED before collapsing, so header updates that run during the
        // collapse already use the collapsed layout.
        lastAppBarState = State.COLLAPSED
        collapseToolbar()
    }

    override fun showLoading(show: Boolean) {
        super.showLoading(show)
        // Mirrors each loading change into the loading subject used to enable or disable search.
        loading.onNext(show)
    }

    private fun setSearchEnabled(isEnabled: Boolean) {
        search_criteria.isEnabled = isEnabled
        search_cancel.isEnabled = isEnabled
        box_details_search.isEnabled = isEnabled
    }

    private fun updateScroll() {
        // Only a request with a fifth value of 0 scrolls the list back to the first item.
        if (model.getRequestContent().value?.fifth == 0) {
            layoutManager.scrollToPosition(0)
        }
    }

    /**
     * A new intent delivered to this activity passes its deep-link information to the model.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val deepLinkInfo = DeepLinkInfo.getDeepLinkInfo(it)
            model.updateDeepLink(deepLinkInfo)
        }
    }


    /**
     * Expanded layout: the image and, outside retail mode, the expiry and voucher views are fully
     * opaque. The search bar sits below the image with half-margin bottom spacing, and the card is
     * inset by default_margin from the collapsing layout's width.
     */
    private fun updateAnimationInitialState(offset: Int, shouldShowCalendar: Boolean, isInRetailMode: Boolean) {
        Log.i(TAG, "updateAnimation updateAnimationInitialState offset($offset) shouldShowCalendar($shouldShowCalendar) isInRetailMode($isInRetailMode) height(${box_details_appbar.height}) totalScrollRange(${box_details_appbar.totalScrollRange})")

        sharedConstraintSet.clone(box_details_container)

        box_details_container.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryBackground))
        sharedConstraintSet.updateAlphaAndVisibility(box_details_image.id, 1f)

        if (!isInRetailMode) {
            sharedConstraintSet.updateAlphaAndVisibility(box_details_expire.id, 1f)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_img_expire.id, 1f)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_voucher.id, 1f)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_img_voucher.id, 1f)
        }

        sharedConstraintSet.connect(box_details_search_bar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.half_margin))
        sharedConstraintSet.connect(box_details_search_bar.id, ConstraintSet.TOP, box_details_image.id, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin))
        box_details_search_bar.findViewById<View>(R.id.options_container).setVisibilityOrGone(shouldShowCalendar)

        sharedConstraintSet.updateAlphaAndVisibility(box_details_card.id, 1f)
        sharedConstraintSet.constrainWidth(box_details_card.id, box_details_collapsing.width - resources.getDimensionPixelSize(R.dimen.default_margin))
        sharedConstraintSet.connect(box_details_card.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.half_margin))

        sharedConstraintSet.applyTo(box_details_container)
    }

    private fun updateMidAnimationState(offset: Int, shouldShowCalendar: Boolean, isInRetailMode: Boolean) {
        // Scales from 1 at the top to 0 at full collapse. For example, an offset of 100 in a range
        // of 400 gives 1 - 0.25 = 0.75, which then passes through alphaLimit.
        val factor = (1 - (offset / box_details_appbar.totalScrollRange.toFloat())).alphaLimit()

        Log.i(TAG, "updateAnimation updateMidAnimationState offset($offset) shouldShowCalendar($shouldShowCalendar) isInRetailMode($isInRetailMode) height(${box_details_appbar.height}) totalScrollRange(${box_details_appbar.totalScrollRange}) factor($factor)")

        sharedConstraintSet.clone(box_details_container)

        box_details_container.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryBackground))
        sharedConstraintSet.updateAlphaAndVisibility(box_details_image.id, factor)

        if (!isInRetailMode) {
            sharedConstraintSet.updateAlphaAndVisibility(box_details_expire.id, factor)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_img_expire.id, factor)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_voucher.id, factor)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_img_voucher.id, factor)
        }

        // The search bar's bottom margin shrinks with the factor; for instance, a factor of 0.75
        // keeps three quarters of half_margin.
        sharedConstraintSet.connect(box_details_search_bar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (resources.getDimensionPixelSize(R.dimen.half_margin) * factor).toInt())
        sharedConstraintSet.connect(box_details_search_bar.id, ConstraintSet.TOP, box_details_image.id, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin))
        box_details_search_bar.findViewById<View>(R.id.options_container).setVisibilityOrGone(shouldShowCalendar)

        sharedConstraintSet.updateAlphaAndVisibility(box_details_card.id, 1f)
        // The card widens as the factor falls, so its inset reaches 0 at full collapse.
        sharedConstraintSet.constrainWidth(box_details_card.id, box_details_collapsing.width - (resources.getDimensionPixelSize(R.dimen.default_margin) * factor).toInt())
        sharedConstraintSet.connect(box_details_card.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (factor * resources.getDimensionPixelSize(R.dimen.half_margin)).toInt())

        sharedConstraintSet.applyTo(box_details_container)
    }

    /**
     * Collapsed layout: the background turns white, the image, card and (outside retail mode) the
     * expiry and voucher views are hidden, and the search bar's bottom margin drops to 0.
     */
    private fun updateAnimationFinalState(offset: Int, appBarState: State?, shouldShowCalendar: Boolean, isInRetailMode: Boolean) {
        val bottomMargin = 0
        val topMargin = resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin) + resources.getDimensionPixelSize(R.dimen.three_quarter_margin)

        Log.i(TAG, "updateAnimationFinalState offset($offset) shouldShowCalendar($shouldShowCalendar) isInRetailMode($isInRetailMode) height(${box_details_appbar.height}) totalScrollRange(${box_details_appbar.totalScrollRange}) state($appBarState) bottom_margin($bottomMargin) top_margin($topMargin)")

        sharedConstraintSet.clone(box_details_container)

        box_details_container.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        sharedConstraintSet.updateAlphaAndVisibility(box_details_image.id, 0f)

        if (!isInRetailMode) {
            sharedConstraintSet.updateAlphaAndVisibility(box_details_expire.id, 0f)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_img_expire.id, 0f)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_voucher.id, 0f)
            sharedConstraintSet.updateAlphaAndVisibility(box_details_img_voucher.id, 0f)
        }

        sharedConstraintSet.connect(box_details_search_bar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, bottomMargin)
        sharedConstraintSet.connect(box_details_search_bar.id, ConstraintSet.TOP, box_details_image.id, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin))
        box_details_search_bar.findViewById<View>(R.id.options_container).setVisibilityOrGone(shouldShowCalendar)

        sharedConstraintSet.updateAlphaAndVisibility(box_details_card.id, 0f)

        sharedConstraintSet.applyTo(box_details_container)
    }

    /**
     * Does nothing when there is no current box; otherwise the box's name and date become the
     * picker's title and initial date.
     */
    private fun presentDatePicker() {
        model.currentBox.value?.let {
            displayDatePickerFragment(it.name, it.date)
        }
    }

    /**
     * An existing picker is found by tag and reused, and it is added only if it is not already
     * attached, so repeated requests never stack a second picker.
     */
    private fun displayDatePickerFragment(title: String?, date: LocalDate?) {
        val fragment = supportFragmentManager.findFragmentByTag(DATE_PICKER_FRAGMENT_TAG)
                ?: DatePickerFragment.newInstance(title, date)

        if (!fragment.isAdded) {
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_up,
                            R.anim.slide_out,
                            R.anim.slide_up,
                            R.anim.slide_out
                    )
                    .add(box_details_date_picker_container.id, fragment, DATE_PICKER_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit()
        }
    }

    /**
     * Applies the chosen date, which may be null, as a filter and pops the back stack entry added
     * with the picker, which removes it.
     */
    override fun onDateSelection(date: LocalDate?) {
        Log.v(TAG, "onDateSelection called($date)")

        model.updateDateFilter(date)
        supportFragmentManager.popBackStack()
    }

    /**
     * If the superclass does not handle back, an active filter is cleared and the press is
     * consumed; with no filter the press goes on as usual.
     */
    override fun handledBackPressed(): Boolean {
        var result = super.handledBackPressed()

        if (!result) {
            if (model.currentBox.value?.filter.isEmpty().not()) {
                model.updateFilterInformation(FilterInformation())
                result = true
            }
        }
        return result
    }

    /**
     * Turns view-model screen events into navigation commands and returns true for the handled
     * ones. Search is opened with SEARCH_REQUEST_CODE so its result returns to onActivityResult,
     * and the toolbar is collapsed before it opens.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return NavigationDrawerBehaviourFactory(this) { event ->
            return@NavigationDrawerBehaviourFactory when (event) {
                is ScreenEvent.GoToSearchScreen -> {
                    collapseToolbar()
                    OpenSearchCommand(this, event.showPredictiveSearch, event.boxId).navigate(SEARCH_REQUEST_CODE)
                    true
                }
                is ScreenEvent.GoToBoxOptionsScreen -> {
                    OpenBoxOptionsCommand(this, event.boxId, originScreen = BoxDetailsActivity::class.qualifiedName).navigate()
                    true
                }
                is ScreenEvent.GoToHomepageScreen -> {
                    //Clear AppState
                    clearCurrentSearchAndActivities()

                    OpenHomepageCommand(this).navigate()
                    true
                }
                is ScreenEvent.GoToActivityDetailsScreen -> {
                    OpenActivityDetailCommand(this, event.activityId, event.bookingDate).navigate()
                    true
                }
                is ScreenEvent.GoToFavourites -> {
                    OpenFavouritesCommand(this, event.boxId, event.productId, BoxDetailsActivity::class.qualifiedName).navigate()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Reads the box and product ids from the launching intent and builds the view model through
     * the factory, then applies any deep link the intent carried.
     */
    override fun createViewModel(): BoxDetailsViewModel {
        val selectedBoxId: String = intent.getStringExtra("BaseBoxDetailsActivity.currentBoxId")
        val productId: String = intent.getStringExtra(CURRENT_BOX_PRODUCT_ID_KEY)
        val deepLinkInfo: DeepLinkInfo? = DeepLinkInfo.getDeepLinkInfo(intent)
        val model = ViewModelProviders.of(this, BaseViewModelFactory({ BoxDetailsViewModel(application, selectedBoxId, productId) })).get(BoxDetailsViewModel::class.java)
        model.updateDeepLink(deepLinkInfo)

        return model
    }

    /**
     * Add and remove failures show a snackbar and roll the item's favourite state back to the
     * given value. A network failure rolls back and dispatches NoNetworkAction without a snackbar,
     * and fetch failures are ignored.
     */
    private fun handleErrors(error: IFavouritesManager.FavouriteError?) {
        error?.let {
            val container = findViewById<ViewGroup>(android.R.id.content)
            val snackbar = CustomSnackbar.make(container, 0, R.layout.snackbar_favourites_error_layout)
            when (it) {
                is IFavouritesManager.FavouriteError.RemoveError -> {
                    snackbar.setPrimaryText(getString(R.string.favourites_error_bar_remove_message), R.id.snackbar_favourites_error_text)
                            .show()
                    adapter.updateItemFavouriteState(it.position, it.isFavourite)
                }
                is IFavouritesManager.FavouriteError.AddError -> {
                    snackbar.setPrimaryText(getString(R.string.favourites_error_bar_add_message), R.id.snackbar_favourites_error_text)
                            .show()
                    adapter.updateItemFavouriteState(it.position, it.isFavourite)
                }
                is IFavouritesManager.FavouriteError.NetworkError -> {
                    adapter.updateItemFavouriteState(it.position, it.isFavourite)
                    mainStore.dispatch(BoxesActions.NoNetworkAction)
                }
                is IFavouritesManager.FavouriteError.FetchError -> { }
            }
        }
    }

    /**
     * The first resume follows creation and only marks the activity initialized; every later
     * resume asks the model to refresh favourites.
     */
    override fun onResume() {
        if(isInitialized){
            Log.d(TAG, "Updating favourites on resume.")
            model.onResume()
        } else {
            isInitialized = true
        }

        super.onResume()
    }

    companion object {
        const val TAG = "BoxDetailsActivity"
        /**
         * Intent extra key for the product id read in createViewModel.
         */
        const val CURRENT_BOX_PRODUCT_ID_KEY = "BoxDetailsActivity.PRODUCT_ID_KEY"
        const val DATE_PICKER_FRAGMENT_TAG = "BoxDetailsActivity.DATE_PICKER_FRAGMENT_TAG"
        /**
         * Request code passed to the search screen and matched in onActivityResult.
         */
        const val SEARCH_REQUEST_CODE = 1000
    }
}
