/*
 * Shows a searchable, paginated list of self-redeem activities for the box whose id arrives in the
 * launching intent, with all decisions delegated to a view model. onCreate builds the layout, then
 * the adapter and scroll listeners, then hands click streams to the model, and only then registers
 * observers; the observers need the lateinit layoutManager and paginationListener, so that order
 * must hold. Model output picks one of three visible states: result list, no results, or network
 * unavailable. Connectivity and loading flags are combined into one switch that enables or
 * disables the search controls. Search opens another screen for a result, and the near-activities
 * button first checks location permissions before fetching a location and opening the map.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.jakewharton.rxbinding2.view.RxView
import com.mindera.skeletoid.generic.KeyboardUtils
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.logFilterClickedAction
import com.norvino.smartboxbeneficiary.extensions.logLocationServicesAcceptanceAction
import com.norvino.smartboxbeneficiary.extensions.logLocationServicesRejectionAction
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.models.isEmpty
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.children
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setPaddingDimension
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.routing.routes.OpenSearchCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.NavigationContainerActions
import com.norvino.smartboxbeneficiary.system.LocationManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.recyclerhelpers.SnapToStartLayoutManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.EndlessRecyclerViewScrollListener
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.adapters.SelfRedeemActivitiesListAdapter
import com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.viewmodels.SelfRedeemActivitiesListViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_self_redeem_activities_list.*
import org.jetbrains.anko.textColor

/**
 * Screen event handling comes from the connectivity behaviour factory, and the view model is
 * created from the intent's box id.
 */
class SelfRedeemActivitiesListActivity : BaseNorvinoBehaviourActivity<SelfRedeemActivitiesListViewModel>() {

    /**
     * SEARCH_REQUEST_CODE is passed when search is opened and matched again in onActivityResult.
     * CURRENT_BOX_KEY names the intent extra that createViewModel reads.
     */
    companion object {
        private const val TAG = "SelfRedeemActivityList"
        const val SEARCH_REQUEST_CODE = 1000
        const val CURRENT_BOX_KEY = "SelfRedeemActivityList.currentBoxId"
    }

    /**
     * Assigned in initAdapter. Its subject is handed to the model there, so the adapter must exist
     * before any model call that uses it.
     */
    private lateinit var adapter: SelfRedeemActivitiesListAdapter
    /**
     * Stays null until onCreateOptionsMenu runs, so the show, hide and enable calls on the sort
     * item do nothing before then.
     */
    private var menu: Menu? = null
    /**
     * Fed from the handle-info observer, with null connectivity pushed as false. combineLatest
     * emits only once both this and loading have emitted at least once, so the controls keep their
     * layout state until then.
     */
    private val hasConnectivity: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    /**
     * Fed only by showLoading, so it mirrors the spinner's visibility.
     */
    private var loading: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    /**
     * Holds the click subscription of the most recently shown sort dialog. It is kept out of
     * disposables, so updateDisposable and onDestroy dispose it by hand.
     */
    private var dialogClicksDisposable: Disposable? = null

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var paginationListener: EndlessRecyclerViewScrollListener

    /**
     * Returns true for the two events it consumes and false for any other event. GoBackOneScreen
     * calls super.onBackPressed because this class's own onBackPressed forwards to
     * model.backPressed instead of leaving the screen.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return ConnectivityBehaviourFactory(this) { event ->
            when (event) {
                is ScreenEvent.GoToSearchScreen -> {
                    OpenSearchCommand(
                        this,
                        event.showPredictiveSearch,
                        event.boxId
                    ).navigate(SEARCH_REQUEST_CODE)
                    true
                }
                is ScreenEvent.GoBackOneScreen -> {
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * boxId is null when the extra is absent. ViewModelProviders returns any model already held
     * for this activity, so the factory lambda runs only when none exists yet.
     */
    override fun createViewModel(): SelfRedeemActivitiesListViewModel {
        val boxId = intent.getStringExtra(CURRENT_BOX_KEY)
        return ViewModelProviders.of(this, BaseViewModelFactory {
            SelfRedeemActivitiesListViewModel(
                application,
                boxId
            )
        }).get(SelfRedeemActivitiesListViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initContent()
        initClickListeners()
        initObservables()
    }

    /**
     * Hides the options grid inside the included search bar, so only the criteria text and cancel
     * button remain.
     */
    private fun initLayout() {
        setContentView(R.layout.activity_self_redeem_activities_list)
        title = getString(R.string.redeem)
        setSupportActionBar(self_redeem_activities_list_toolbar)
        supportActionBar.setupToolbarCloseButton()
        self_redeem_activities_list_search.findViewById<GridLayout>(R.id.options_container).visibility =
            View.GONE
        updateSearchBar()
    }

    /**
     * Waits for a layout pass in which the cancel button has a non-zero size, then removes itself
     * so it runs once. It pads the criteria text's end by the button width plus a margin, so a 96
     * px button with a 24 px margin gives 120 px of padding. While the button is GONE its size
     * stays 0 and the listener keeps waiting.
     */
    private fun updateSearchBar() {
        search_cancel.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (search_cancel.measuredWidth > 0 && search_cancel.measuredHeight > 0) {
                    search_cancel.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    search_criteria.setPaddingDimension(
                        end = search_cancel.width + resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin)
                    )
                }
            }
        })
    }

    private fun initContent() {
        initAdapter()
    }

    /**
     * The pagination listener passes the count of items already loaded to the model, so after 20
     * items the model gets updateLastPosition(20).
     */
    private fun initAdapter() {
        layoutManager = SnapToStartLayoutManager(this)
        self_redeem_activities_list.layoutManager = layoutManager
        self_redeem_activities_list.itemAnimator = DefaultItemAnimator()
        paginationListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.d(TAG, "paginationListener ---------------Z OnLoadMore --------------- $totalItemsCount")
                model.updateLastPosition(totalItemsCount)
            }
        }
        self_redeem_activities_list.addOnScrollListener(paginationListener)
        self_redeem_activities_list.addOnScrollListener(scrollListener)
        adapter = SelfRedeemActivitiesListAdapter()
        model.setAdapterSubject(adapter.getSubject())

        self_redeem_activities_list.adapter = adapter
    }

    /**
     * This getter builds a new listener on every access and is read once, in initAdapter. The sort
     * menu item shows once the first visible position is past 0 and hides again at the top of the
     * list.
     */
    private val scrollListener: RecyclerView.OnScrollListener
        get() = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView.layoutManager is SnapToStartLayoutManager) {
                    val snapToStartLayoutManager = recyclerView.layoutManager as SnapToStartLayoutManager
                    Log.v(TAG, "getScrollListener(${snapToStartLayoutManager.findFirstVisibleItemPosition()})")

                    if (snapToStartLayoutManager.findFirstVisibleItemPosition() > 0) {
                        showMenuItem()
                    } else {
                        hideMenuItem()
                    }
                }
            }
        }

    /**
     * The four throttled streams go to the model in this order: toolbar navigation, search bar,
     * near-activities button, cancel button.
     */
    private fun initClickListeners() {
        model.bindClicks(
            RxToolbar.navigationClicks(self_redeem_activities_list_toolbar).throttleUnit(),
            self_redeem_activities_list_search.clicksThrottle(),
            self_redeem_activities_list_near_activities.clicksThrottle(),
            self_redeem_activities_list_search.findViewById<TextView>(R.id.search_cancel).clicksThrottle()
        )
    }

    private fun initObservables() {
        model.searchCriteria.observe(this, Observer { information ->
            self_redeem_activities_list_search.findViewById<TextView>(R.id.search_criteria).text = information.getDisplayText()
            self_redeem_activities_list_search.findViewById<TextView>(R.id.search_cancel).visibility =
                if (information.isEmpty()) View.GONE else View.VISIBLE
        })

        // distinctUntilChanged stops the same index from scrolling the list again. When the box or
        // its activities are null, size is -1, so every non-negative index returns early. With 10
        // activities, index 10 still passes and index 11 returns; positionCardList then checks the
        // index against the adapter's item count.
        model.currentActivityIndex.distinctUntilChanged().observe(this, Observer { index ->
            Log.i(TAG, "getCurrentActivityIndex $index")
            index?.let { activityIndex ->
                val currentBox = model.currentBox.value

                val size = currentBox?.activities?.size ?: -1

                if (activityIndex > size) return@Observer

                positionCardList(activityIndex)
            }
        })

        model.activityClicked.observe(this, Observer { })

        model.sortClicked.observe(this, Observer { showSortDialog() })

        model.openSearch.observe(this, Observer {
            model.startSearch()
        })

        model.nearActivities.observe(this, Observer { goToNearActivities() })

        // Cancelling search resets the model to an empty FilterInformation.
        model.cancelSearch.observe(this, Observer { model.updateFilter(FilterInformation()) })

        // A request whose fourth field is 0 shows the spinner and resets the endless-scroll state,
        // so page counting starts again. updateScroll uses the same test to jump to the top.
        model.requestContent.observe(this, Observer {
            if (it != null && it.fourth == 0) {
                showLoading(true)
                paginationListener.resetState()
            }
        })

        // A null list changes the screen only when connectivity is false. A list with one SortInfo
        // item is treated as empty: with connectivity true it shows no results, with false it
        // shows the network state, and with null it changes nothing. Any other size, zero
        // included, shows the list. Whenever the list is non-null, the adapter is updated and the
        // spinner is hidden.
        model.getHandleInfo().observe(this, Observer {
            it?.let { (infoList, hasConnectivity) ->
                this.hasConnectivity.onNext(hasConnectivity ?: false)

                if (infoList != null) {
                    Log.d(TAG, "displayData ${infoList.size}")

                    if (infoList.size == 1) {
                        KeyboardUtils.hideKeyboard(this)

                        val info = infoList.first()
                        if (info is SortInfo && hasConnectivity == true) {
                            Log.v(TAG, "Update showing empty state")
                            hideListOfResults()
                            showNoResults()
                            hideNetworkUnavailable()
                        } else if (info is SortInfo && hasConnectivity == false) {
                            Log.v(TAG, "Update showing no network state")
                            hideListOfResults()
                            hideNoResults()
                            showNetworkUnavailable()
                        }
                    } else {
                        Log.v(TAG, "Update showingListOfResults")
                        showListOfResults()
                        updateScroll()
                        hideNoResults()
                        hideNetworkUnavailable()
                    }
                    adapter.update(infoList)
                    showLoading(false)
                } else {
                    Log.d(TAG, "getHandleInfo hasConnectivity($hasConnectivity)")
                    if (hasConnectivity == false) {
                        showLoading(false)
                        hideListOfResults()
                        hideNoResults()
                        showNetworkUnavailable()
                    }
                }
            }
        })

        // Controls are enabled only while connected and not loading, so connected with loading
        // true gives false, and disconnected gives false whatever the loading flag.
        val enableDisableSearch =
            Observable.combineLatest(hasConnectivity, loading,
                BiFunction<Boolean, Boolean, Boolean> { t1, t2 -> t1 && !t2 })
                .subscribe(Consumer { enabled ->
                    enabled?.let {
                        setSearchEnabled(it)
                        enableDisableComponents(it)
                    }
                })

        enableDisableSearch.addTo(disposables)
    }

    /**
     * Runs after fresh results are shown. It jumps to the top only when the current request's
     * fourth field is 0, so pages appended later keep the scroll position.
     */
    private fun updateScroll() {
        (model.requestContent.value)?.let {
            if (it.fourth == 0) {
                layoutManager.scrollToPositionWithOffset(0, 0)
            }
        }
    }

    /**
     * Both fine and coarse location must already be granted to go straight to the map. Otherwise
     * both are requested under code 2, which onRequestPermissionsResult matches.
     */
    private fun goToNearActivities() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            goToSelfRedeemMap()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                2
            )
        }
    }

    /**
     * Both callers reach this only after confirming that both location permissions are granted,
     * which is why the missing-permission lint is suppressed here.
     */
    @SuppressLint("MissingPermission")
    private fun goToSelfRedeemMap() {
        // Location is fetched on the io scheduler and handled on the main thread; a failure is only
        // logged. Search state is cleared and the location stored before leaving, and the map is
        // opened last.
        LocationManager.getLocation(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    clearCurrentSearchAndActivities()
                    mainStore.dispatch(NavigationContainerActions.SetData(it))
                    onBackPressed()
                    model.goToSelfRedeemActivitiesMap()
                },
                onError = {
                    Log.e(TAG, "getLocation failed: ${it.message}")
                })
            .addTo(disposables)
    }

    /**
     * Each option's tag is compared against the current box's sort, so the chosen option is drawn
     * in the primary color and the other children in the neutral one.
     */
    private fun showSortDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_sort_activity)
        dialog.findViewById<TextView>(R.id.activity_sort_custom).tag = "selection"
        dialog.findViewById<TextView>(R.id.activity_sort_rating).tag = "rating"


        // highlighting the selected sort option
        val items = (dialog.findViewById<TextView>(R.id.activity_sort_custom).parent as ViewGroup).children
        items.forEach { item ->
            if (item.tag ==
                mainStore.state.boxes.getCurrentBox()?.sort) {
                (item as TextView).textColor =
                    ContextCompat.getColor(this, R.color.colorPrimary)
            } else {
                (item as TextView).textColor =
                    ContextCompat.getColor(this, R.color.colorNeutralPlus)
            }
        }

        // Only the "rating" and "selection" tags are tracked and passed to setSortType. The dialog
        // is dismissed on any click.
        val itemClicked: (view: View) -> Unit = {

            val operationText = it.tag

            if (operationText == "rating" || operationText == "selection") {
                TrackingManager.logFilterClickedAction(operationText as String)
                model.setSortType(operationText)
            }

            dialog.dismiss()
        }

        // Each click is mapped to its own view so the handler can read that view's tag.
        // updateDisposable first disposes the previous dialog's subscription.
        updateDisposable(Observable.merge(
            RxView.clicks(dialog.findViewById<TextView>(R.id.activity_sort_custom))
                .map { dialog.findViewById<TextView>(R.id.activity_sort_custom) },
            RxView.clicks(dialog.findViewById<TextView>(R.id.activity_sort_rating))
                .map { dialog.findViewById<TextView>(R.id.activity_sort_rating) }
        )
            .throttle()
            .subscribe(itemClicked))


        dialog.findViewById<TextView>(R.id.activity_sort_rating).bindThrottledTouch(itemClicked)

        dialog.show()

        // The window is set to full width and wrap-content height after show().
        val window = dialog.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Keeps at most one live dialog subscription by disposing the old one before storing the new
     * one.
     */
    private fun updateDisposable(disposable: Disposable) {
        dialogClicksDisposable?.let {
            if (it.isDisposed.not()) it.dispose()
        }

        dialogClicksDisposable = disposable
    }

    /**
     * firstVisibleCard is -1 when no card is fully visible. With first visible 3 and target 40,
     * the distance is 37, and the list jumps directly only if that exceeds ITEMS_PER_PAGE.
     */
    private fun positionCardList(activityIndex: Int) {
        val firstVisibleCard =
            layoutManager.findFirstCompletelyVisibleItemPosition()

        // Jump straight to the target when it is more than a page away
        if (Math.abs(activityIndex - firstVisibleCard) > BoxesActions.ITEMS_PER_PAGE) {
            Log.d(TAG, "positionCardList scrollTo position($activityIndex)")
            layoutManager.scrollToPositionWithOffset(activityIndex, 0)
        }

        // The smooth scroll runs 150 ms later on the main looper. The item count is read at that
        // moment, so an index past the current count is skipped.
        Handler().postDelayed({
            if (activityIndex < (self_redeem_activities_list.layoutManager?.itemCount ?: 0)) {
                Log.d(TAG, "positionCardList smoothScrollTo position($activityIndex)")
                self_redeem_activities_list.smoothScrollToPosition(activityIndex)
            }
        }, 150)
    }

    private fun showNoResults() {
        self_redeem_activities_list_noresults.setVisibilityOrGone(true)
    }

    private fun hideNoResults() {
        self_redeem_activities_list_noresults.setVisibilityOrGone(false)
    }

    private fun showMenuItem() {
        menu?.findItem(R.id.action_sort_self_redeem)?.isVisible = true
    }

    private fun hideMenuItem() {
        menu?.findItem(R.id.action_sort_self_redeem)?.isVisible = false
    }

    private fun showListOfResults() {
        self_redeem_activities_list.setVisibilityOrGone(true)
    }

    private fun hideListOfResults() {
        self_redeem_activities_list.setVisibilityOrGone(false)
    }

    private fun showNetworkUnavailable() {
        network_unavailability_layout.setVisibilityOrGone(true)
    }

    private fun hideNetworkUnavailable() {
        network_unavailability_layout.setVisibilityOrGone(false)
    }

    /**
     * Enables or disables only the criteria text and cancel button inside the search bar. The
     * search bar container itself is handled by enableDisableComponents.
     */
    private fun setSearchEnabled(enabled: Boolean) {
        self_redeem_activities_list_search.findViewById<TextView>(R.id.search_criteria).isEnabled = enabled
        self_redeem_activities_list_search.findViewById<TextView>(R.id.search_cancel).isEnabled = enabled
    }

    /**
     * Toggles the search bar, the near-activities button and the sort menu item. The menu item is
     * skipped until the menu exists.
     */
    private fun enableDisableComponents(enabled: Boolean) {
        self_redeem_activities_list_search.isEnabled = enabled
        self_redeem_activities_list_near_activities.isEnabled = enabled
        menu?.findItem(R.id.action_sort_self_redeem)?.isEnabled = enabled
    }

    /**
     * Only search results are handled here; every other request code goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            SEARCH_REQUEST_CODE -> handleSearchResult(resultCode, data)
            else -> {
                Log.d(TAG, "onActivityResult invalid: $requestCode $resultCode $data")
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * A cancelled result or a missing intent leaves the current filter as it is. Otherwise the
     * parcelable stored under the search screen's key replaces the filter.
     */
    private fun handleSearchResult(resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: $resultCode $data")
        if (resultCode == Activity.RESULT_OK && data != null) {
            val searchInformation = data.getParcelableExtra<FilterInformation>("SearchActivity.SEARCH_KEY")
            model.updateFilter(searchInformation)
        }
    }

    /**
     * The rebooted flag comes from the base activity. Only when it is false is the current
     * activity cleared on each resume.
     */
    override fun onResume() {
        super.onResume()

        if (!rebooted) {
            clearCurrentActivity()
        }
    }

    /**
     * Disposed by hand because this subscription was never added to disposables.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialogClicksDisposable?.let {
            if (it.isDisposed.not()) it.dispose()
        }
    }

    /**
     * Retries through the model only when the base class's shouldRetry flag is set.
     */
    override fun yesButtonListener() {
        if (shouldRetry) model.callRetryRequest()
    }

    /**
     * Keeps the menu so the scroll listener and the enable switch can reach the sort item.
     * Returning true makes the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort_menu_self_redeem, menu)
        this.menu = menu
        super.onCreateOptionsMenu(menu)
        return true
    }

    /**
     * The sort item opens the same dialog that the model's sortClicked stream opens.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.action_sort_self_redeem -> {
                showSortDialog()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    /**
     * Pushing into loading feeds the combineLatest switch, so showing the spinner also disables
     * the search controls.
     */
    private fun showLoading(show: Boolean) {
        Log.d(TAG, "showLoading $show")
        loading.onNext(show)
        self_redeem_activities_list_loading.visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * The map opens only if both results are granted. On a denial whose rationale the system would
     * not show, the model is sent to the permissions screen. A denial that still allows a
     * rationale is only logged and tracked. The base class is called for every request code.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            2 -> {
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED)
                ) {
                    Log.d(TAG, "Location permission granted")
                    TrackingManager.logLocationServicesAcceptanceAction()
                    goToSelfRedeemMap()
                } else {
                    Log.e(TAG, "Permission not granted: results len = ${grantResults.size}" +
                            " Result code[0] = " + (if (grantResults.isNotEmpty()) grantResults[0] else "(empty)") +
                            " Result code[1] = " + (if (grantResults.isNotEmpty()) grantResults[1] else "(empty)"))

                    TrackingManager.logLocationServicesRejectionAction()

                    if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                    ) {
                        model.goToSelfRedeemPermissions()
                    } else if ((grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_DENIED)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])
                    ) {
                        model.goToSelfRedeemPermissions()
                    }
                }
            }
            else -> {
                Log.d(TAG, "Got unexpected permission result: $requestCode")
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Back presses go to the model. The screen is left only through the GoBackOneScreen event,
     * which calls super.onBackPressed.
     */
    override fun onBackPressed() = model.backPressed()
}
