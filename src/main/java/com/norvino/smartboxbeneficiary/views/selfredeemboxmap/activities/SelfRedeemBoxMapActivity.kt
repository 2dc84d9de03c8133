/*
 * Shows self-redeem partners as clustered pins on a map, with a horizontally snapping card list
 * below that stays in step with the pins. Click streams go into the view model through bindClicks,
 * and its LiveData outputs come back to update the search bar, scroll the list, show the results
 * card and rebuild markers. Results from handleInfo can arrive before the map is ready; in that
 * case needsToAddMarkers defers pin creation to the isMapReady observer. The search controls are
 * enabled only while a combined connectivity-and-loading stream allows it. initLayout must run
 * first because every later step looks up views in the content view it sets.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemboxmap.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.clearCurrentSearchAndActivities
import com.norvino.smartboxbeneficiary.extensions.logLocationServicesAcceptanceAction
import com.norvino.smartboxbeneficiary.extensions.logLocationServicesRejectionAction
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.models.isEmpty
import com.norvino.smartboxbeneficiary.extensions.platform.getSnapPosition
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setPaddingDimension
import com.norvino.smartboxbeneficiary.extensions.views.updateVisibility
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.routing.routes.OpenSearchCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.map.NorvinoClusterManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.adapters.MapAdapter
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.selfredeemboxmap.viewmodels.SelfRedeemBoxMapViewModel

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_map.*

class SelfRedeemBoxMapActivity : BaseNorvinoBehaviourActivity<SelfRedeemBoxMapViewModel>() {

    // initLayout, initContent, initClickListeners and initObservables run in this order, so every
    // later step finds the views, the adapter and the layoutManager in place. createViewModel
    // reads CURRENT_BOX_KEY from the intent to pick the box. getBehaviourFactory tags search
    // launches with SEARCH_REQUEST_CODE, so onActivityResult can route that result to
    // handleSearchResult.
    companion object {
        private const val TAG = "SelfRedeemBoxMapActivity"

        const val CURRENT_BOX_KEY = "SelfRedeemBoxMapActivity.currentBoxId"
        const val SEARCH_REQUEST_CODE = 1000
    }

    // Emits true when content is requested and false once handleInfo has applied the result. The
    // end of initObservables combines it with hasConnectivity.
    private var loading = PublishSubject.create<Boolean>()
    // Fed only by the connectivityStateLive observer. combineLatest emits nothing until both
    // subjects have emitted at least once, so search enabling stays untouched until then.
    private val hasConnectivity = PublishSubject.create<Boolean>()

    // Settles the card list on one card at a time. The scroll listener also uses it through
    // getSnapPosition to find the current card.
    private val snapHelper = PagerSnapHelper()
    private lateinit var adapter: MapAdapter
    private lateinit var layoutManager: LinearLayoutManager
    // Horizontal scroll accumulated in pixels and clamped to 0..recyclerSizeMinusPadding, used to
    // fade the list background. positionCardList(0) resets it.
    private var dxSum = 0
    // -1 means not yet measured. calculateRecyclerSize fills it on the first scroll and never
    // recomputes it.
    private var recyclerSizeMinusPadding: Int = -1
    private lateinit var map: SupportMapFragment
    // Stays null until isMapReady reports a map. Results handled before that only set
    // needsToAddMarkers.
    private  var mapClusterManager: NorvinoClusterManager? = null
    // Set when handleInfo could not place pins. It is never cleared, so each later map-ready
    // emission clears and re-adds markers.
    private var needsToAddMarkers = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLayout()
        initContent()
        initClickListeners()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_map)

        setTitle(getString(R.string.redeem))

        setSupportActionBar(map_toolbar)
        supportActionBar.setupToolbarCloseButton()

        val optionsContainer: GridLayout = map_search.findViewById(R.id.options_container)
        optionsContainer.visibility = View.GONE
        val mapResultsText: TextView = findViewById(R.id.map_results_text)
        mapResultsText.background.setColorFilter(Color.rgb(72, 72, 72), PorterDuff.Mode.SRC_ATOP)
        val experienceListButton: LinearLayout = findViewById(R.id.map_selfredeem_expanded_list_button)
        experienceListButton.visibility = View.VISIBLE
        val mapLocationCenterator: FloatingActionButton = map_map_fab_center
        mapLocationCenterator.setVisibilityOrInvisible(false)
        val mapContacts: FloatingActionButton = map_map_fab
        mapContacts.setVisibilityOrInvisible(false)
        val mapLocation: FloatingActionButton = map_fab_location
        mapLocation.setVisibilityOrInvisible(true)
        val mapSelfRedeemCard: MaterialCardView = map_selfredeem_card
        mapSelfRedeemCard.visibility = View.VISIBLE
        this.updateSearchBar()
    }

    // Waits until the cancel button has a non-zero measured size, then removes itself so it runs
    // once. It pads the end of the criteria text by the button's width plus one and a half
    // margins, so the text does not run under the button.
    private fun updateSearchBar() {
        val search_cancel: TextView = findViewById(R.id.search_cancel)
        search_cancel.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (search_cancel.measuredWidth > 0 && search_cancel.measuredHeight > 0) {
                    search_cancel.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val search_criteria: TextView = findViewById(R.id.search_criteria)
                    search_criteria.setPaddingDimension(end = search_cancel.width + search_cancel.resources.getDimensionPixelSize(R.dimen.one_and_a_half_margin))
                }
            }
        })
    }

    private fun initContent() {
        initAdapter()
        // Get the SupportMapFragment and request notification when the map is ready to be used.
        map = supportFragmentManager.findFragmentById(R.id.map_map) as SupportMapFragment
        // The view model's callback receives the map asynchronously. The isMapReady observer later
        // reads model.googleMap.
        map.getMapAsync(model.onMapReadyCallback)
    }

    private fun initAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        map_experience_list.layoutManager = layoutManager
        snapHelper.attachToRecyclerView(map_experience_list)
        map_experience_list.itemAnimator = DefaultItemAnimator()
        map_experience_list.addOnScrollListener(getScrollListener())

        adapter = MapAdapter()
        // The view model gets the adapter's event stream before the adapter is attached to the
        // list.
        model.setAdapterSubject(adapter.getSubject())
        map_experience_list.adapter = adapter
    }

    @Suppress("UsePropertyAccessSyntax")
    private fun getScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val position = snapHelper.getSnapPosition(recyclerView)
                Log.d(TAG, "onScrolled position($position)")
                // Fade the list background out while scrolling away from the first card.
                if (position == 0 || position == 1) {
                    calculateRecyclerSize(recyclerView)
                    dxSum = when {
                        // Example: width 1000 with padding 40 on each side gives 920. A dxSum of
                        // 900 plus dx 50 would be 950, so it is capped at 920. A dxSum of 10 plus
                        // dx -30 would be -20, so it becomes 0.
                        dx > recyclerSizeMinusPadding || dxSum + dx > recyclerSizeMinusPadding -> recyclerSizeMinusPadding
                        dxSum + dx < 0 -> 0
                        else -> dxSum + dx
                    }
                    // A dxSum of 460 out of 920 gives 50%, and the alpha below becomes
                    // (100-50)/100*255 = 127 after truncation. The background is fully opaque at 0
                    // and transparent at full width.
                    var positionPercentage = dxSum.toFloat() / recyclerSizeMinusPadding * 100
                    positionPercentage = when {
                        positionPercentage < 0 -> 0f
                        positionPercentage > 100 -> 100f
                        else -> positionPercentage
                    }
                    val alpha = ((100 - positionPercentage) / 100 * 255).toInt()
                    Log.d(TAG, "recyclerSizeMinusPadding($recyclerSizeMinusPadding) positionPercentage($positionPercentage) alpha($alpha) dx($dx) dxSum($dxSum)")
                    // Drawable alpha takes values in the range 0..255.
                    recyclerView.background.alpha = if (alpha < 0) 0 else alpha
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Once scrolling settles, the first visible card's index is sent to the view
                    // model, which records it as previousPosition.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val position = layoutManager.findFirstVisibleItemPosition()
                        Log.d(TAG, "State Change -> SCROLL_STATE_IDLE - IDX: $position")

                        model.navigateToPosition(position)
                        if (position != model.previousPosition) {
                            model.previousPosition = position
                        }
                    }
                }
            }
        }
    }

    private fun resetDxSum() {
        dxSum = 0
    }

    // Measures the list's inner width only once, so later changes in size are not picked up.
    fun calculateRecyclerSize(recyclerView: RecyclerView) {
        if (recyclerSizeMinusPadding == -1) {
            recyclerSizeMinusPadding = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        }
    }

    private fun initClickListeners() {
        // bindClicks receives the streams in exactly this order. Reordering them would route
        // clicks to the wrong handlers.
        model.bindClicks(
                map_search.findViewById<TextView>(R.id.search_criteria).clicksThrottle(),
                map_search.findViewById<TextView>(R.id.search_cancel).clicksThrottle(),
                map_toolbar.clicksThrottle(),
                map_fab_location.clicksThrottle(),
                map_selfredeem_expanded_list_button.clicksThrottle(),
                map_selfredeem_message_close.clicksThrottle()
        )
    }

    private fun initObservables() {
        // An empty filter hides the results count and the cancel button. A non-empty filter shows
        // cancel, while the count is shown by handleInfo through handleSearchComponents. In both
        // cases the criteria text is refreshed.
        model.filter.observe(this, Observer { information ->
            Log.d(TAG, " searchText: $information")
            if (information.isEmpty()) {
                val mapResultsText:TextView = findViewById(R.id.map_results_text)
                mapResultsText.visibility = View.GONE
                val searchCancel:TextView = map_search.findViewById(R.id.search_cancel)
                searchCancel.visibility = View.GONE
            } else {
                val searchCancel:TextView = map_search.findViewById(R.id.search_cancel)
                searchCancel.visibility = View.VISIBLE
            }

            val searchCriteria:TextView = map_search.findViewById(R.id.search_criteria)
            searchCriteria.text = information.getDisplayText()
        })

        // Cancelling scrolls back to the first card and clears the search by setting an empty
        // FilterInformation.
        model.cancelSearch.observe(this, Observer<Unit> {
            positionCardList(0)
            model.updateFilter(FilterInformation())
        })

        model.openSearch.observe(this, Observer<Unit> { model.startSearch() })

        // If the current box has a filter, back only clears the search. Otherwise it cancels the
        // pending retrieveActivities request, clears the activity and search state, and finishes
        // through super.onBackPressed, because this class's onBackPressed only forwards to the
        // view model.
        model.backPressed.observe(this, Observer<Unit> {
            val currentBox = model.currentBox.value
            if (!currentBox?.filter.isEmpty()) {
                positionCardList(0)
                model.updateFilter(FilterInformation())
            } else {
                BoxesActions.cancelRequest("retrieveActivities")
                clearCurrentActivity()
                clearCurrentSearchAndActivities()
                super.onBackPressed()
            }
        })

        // A first visible card at position 0 counts as a closed list, so the map is centred on the
        // user. Otherwise the list scrolls back to its first card.
        model.fabLocation.observe(this, Observer<Unit> {
            if (isExperienceListClosed()) {
                moveMapToUserPosition()
            } else {
                positionCardList(0)
            }
        })

        model.expandedList.observe(this, Observer<Unit> {
            goToList()
        })

        model.messageClose.observe(this, Observer<Unit> {
            model.dismissSelfRedeemCard()
        })

        model.activityClicked.observe(this, Observer<String> { })

        // Each map-ready emission creates a new cluster manager and sets it as the camera-idle and
        // marker-click listener before handing it to the view model. The my-location layer is
        // turned on only when both location permissions are held. Otherwise permissions are
        // requested with code 2, which onRequestPermissionsResult handles.
        model.isMapReady.observe(this, Observer<Boolean> { mapReady ->
            Log.d(TAG, " -- getIsMapReady($mapReady) needsToAddMarkers($needsToAddMarkers) --")
            if (mapReady == true) {
                val googleMap = model.googleMap
                if (googleMap != null) {
                    mapClusterManager = NorvinoClusterManager(this, googleMap)
                    googleMap.setOnCameraIdleListener(mapClusterManager)
                    googleMap.setOnMarkerClickListener(mapClusterManager)
                    mapClusterManager?.cluster()
                }
                model.prepareListeners(mapClusterManager)

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    model.googleMap?.isMyLocationEnabled = true
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 2)
                }
                // The built-in button stays hidden; map_fab_location centres the map through
                // moveMapToUserPosition instead.
                model.googleMap?.uiSettings?.isMyLocationButtonEnabled = false

                // Adds the pins that handleInfo deferred. addMarkers returns the manager that is
                // kept from then on.
                if (needsToAddMarkers) {
                    Log.d(TAG, " -- Needs to add Markers - added adapter --")
                    mapClusterManager?.clearItems()
                    mapClusterManager = model.addMarkers(mapClusterManager)
                }
            }
        })

        // A selected pin's index scrolls the card list to the matching card.
        model.newPinSelected.observe(this, Observer<Int> { pin ->
            Log.d(TAG, " -- New Pin Selected [$pin!!] --")
            pin?.let {
                positionCardList(pin)
            }
        })

        model.isMapClickable.observe(this, Observer<Boolean> { mapClickable ->
            Log.d(TAG, "isMapClickable($mapClickable)")
            // A null value counts as false and disables all map gestures.
            model.googleMap?.uiSettings?.setAllGesturesEnabled(mapClickable == true)
        })

        model.showResultsCard.observe(this, Observer<Int?> { number ->
            Log.d(TAG, "showResultsCard($number)")
            // Null or negative hides the card. 0 selects the no-partner message, 1 the
            // single-partner message, and any larger count, such as 5, the multiple-partners
            // message.
            if (number != null && number >= 0) {
                when (number) {
                    0 -> {
                        map_selfredeem_message.text = getString(R.string.toast_message_no_partner_around)
                        map_selfredeem_card.updateVisibility(View.VISIBLE)
                    }
                    1 -> {
                        map_selfredeem_message.text = getString(R.string.toast_message_single_partner_around)
                        map_selfredeem_card.updateVisibility(View.VISIBLE)
                    }
                    else -> {
                        map_selfredeem_message.text = getString(R.string.toast_message_multiple_partners_around)
                        map_selfredeem_card.updateVisibility(View.VISIBLE)
                    }
                }
            } else {
                map_selfredeem_card.updateVisibility(View.GONE)
            }
        })

        // Any non-null request shows loading. handleInfo clears it once results arrive.
        model.requestContent.observe(this, Observer<Pair<Box?, FilterInformation?>?>{ pair -> pair?.let {
            showLoading(true)
        } })

        model.connectivityStateLive.observe(this, Observer<Boolean> { isEnabled ->
            isEnabled?.let {
                val updatedEnable: Boolean = isEnabled
                Log.d(TAG, "hasConnectivity($updatedEnable)")
                hasConnectivity.onNext(updatedEnable)

                map_search.findViewById<RelativeLayout>(R.id.search).isEnabled = updatedEnable
                map_selfredeem_expanded_list_button.isEnabled = updatedEnable
                map_self_redeem_expanded_list_click_here.isEnabled = updatedEnable
            }
        })

        // Receives the activity list and its box. With exactly one activity, the list goes to its
        // first card and the map to the user. The results count, taken from the box's total or 0
        // when missing, is shown only while a filter is set.
        model.handleInfo.observe(this, Observer { pair -> pair?.let {
            val activities = pair.first
            val box = pair.second
            Log.v(TAG, "Update displayData size(${activities?.size}) box($box)")
            activities?.let {
                Log.d(TAG, "displayData ${activities.size}")
                if (activities.size == 1) {
                    positionCardList(0)
                    moveMapToUserPosition()
                }

                if (!model.filter.value.isEmpty()) {
                    handleSearchComponents(box?.totalExperienceCount ?: 0)
                }

                // The adapter gets a mutable copy, and loading ends before the pins are rebuilt.
                adapter.update(activities.toMutableList())
                showLoading(false)

                // Pins are rebuilt only when a cluster manager exists and the box reports more
                // than zero experiences. Otherwise old pins are cleared and the next map-ready
                // emission adds markers.
                if (mapClusterManager != null && (box?.totalExperienceCount ?: 0) > 0) {
                    mapClusterManager?.clearItems()
                    mapClusterManager = model.addMarkers(mapClusterManager)
                    mapClusterManager?.cluster()
                    Log.d(TAG, " -- Markers added --")
                } else {
                    // Pins from an earlier result are removed when the cluster manager already exists.
                    mapClusterManager?.clearItems()
                    mapClusterManager?.cluster()
                    // we need to wait until the Map is Ready.
                    needsToAddMarkers = true
                    Log.d(TAG, " -- Needs to add Markers --")
                }
            }
        } })

        // Search is enabled only when online and not loading. For example, online while loading
        // gives false and disables both search fields.
        Observable.combineLatest(hasConnectivity, loading, BiFunction<Boolean, Boolean, Boolean> { connectivity, loading ->
            connectivity && !loading}).subscribe(Consumer<Boolean> {
            setSearchEnabled(it)
        }).addTo(disposables)
    }

    private fun handleSearchComponents(resultsNumber: Int) {
        // The results string gets the count as text.
        map_results_text.text = getString(R.string.results, resultsNumber.toString())
        map_results_text.visibility = View.VISIBLE
    }

    private fun isExperienceListClosed() = layoutManager.findFirstVisibleItemPosition() == 0

    // Does nothing until a user location is known. The view model's call overrides the current
    // zoom.
    private fun moveMapToUserPosition() {
        model.currentUserLocation.value?.let {
            model.centerMapOverridingZoom(LatLng(it.latitude, it.longitude))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only results tagged with the search request code are handled here. Everything else
            // goes to the base class.
            SEARCH_REQUEST_CODE -> handleSearchResult(resultCode, data)
            else -> {
                Log.d(TAG, "onActivityResult invalid: $requestCode $resultCode $data")
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun handleSearchResult(resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: $resultCode $data")
        // A cancelled search, or one without data, leaves the current filter and list untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The chosen filter is read from the SearchActivity.SEARCH_KEY extra, applied, and the
            // list returns to its first card.
            val filter: FilterInformation = data.getParcelableExtra("SearchActivity.SEARCH_KEY")
            model.updateFilter(filter)
            positionCardList(0)
        }
    }

    // Back is routed to the view model, and the backPressed observer decides whether to clear the
    // search or finish.
    override fun onBackPressed() = model.backPressed()

    override fun onDestroy() {
        super.onDestroy()
        // The marker and camera-idle listeners are detached and the map and Utils.pinMap cleared,
        // so no markers or callbacks are kept once the activity is destroyed.
        model.googleMap?.setOnMarkerClickListener(null)
        model.googleMap?.setOnCameraIdleListener(null)
        model.googleMap?.clear()
        Utils.pinMap?.clear()
    }

    // Updates both the loading stream used for search enabling and the visible spinner.
    private fun showLoading(show: Boolean) {
        loading.onNext(show)
        map_loading.setVisibilityOrGone(show)
    }

    private fun setSearchEnabled(isEnabled: Boolean) {
        findViewById<TextView>(R.id.search_criteria).isEnabled = isEnabled
        findViewById<TextView>(R.id.search_cancel).isEnabled = isEnabled
    }

    // When the target is more than ITEMS_PER_PAGE away from the last visible card, the list first
    // jumps near it without animation, then smooth-scrolls the rest. The smooth scroll is skipped
    // while the adapter is empty. Going to position 0 also resets the background fade.
    private fun positionCardList(position: Int) {
        val lastVideoPosition: Int = layoutManager.findLastVisibleItemPosition()
        if (position == 0) resetDxSum()
        if (Math.abs(position - lastVideoPosition) > BoxesActions.ITEMS_PER_PAGE) {
            val currentBox = model.currentBox.value
            val filter = model.filter.value ?: FilterInformation()
            val offset = calculateOffset(currentBox, filter, position)
            // When the page start equals the target and is above 0, the jump goes one card
            // earlier, so the smooth scroll still has a card to move across.
            map_experience_list.scrollToPosition(if (offset == position && position > 0) offset - 1 else offset)
        }
        if (adapter.itemCount > 0) {
            Log.d(TAG, "-- >> positionCardList -> position:$position")
            map_experience_list.smoothScrollToPosition(position)
        }
    }

    // When the filter matches the box's filter and the offset lies within the loaded activities,
    // the offset is rounded down to its page start. For example, with an ITEMS_PER_PAGE of 10,
    // offset 25 of 40 loaded gives 20. A matching filter with the offset out of range gives the
    // loaded count, and a different filter gives 0.
    private fun calculateOffset(box: Box?, filter: FilterInformation, offset: Int): Int {
        return if (filter == box?.filter && offset > -1 && offset < (box.activities?.size ?: 0)) {
            // Round the offset down to the first item of its page.
            offset / BoxesActions.ITEMS_PER_PAGE * BoxesActions.ITEMS_PER_PAGE
        } else if (filter == box?.filter) box.activities?.size ?: 0 else 0
    }

    // Requests the called and viewed activities from the store, clears the current activity and
    // search, finishes this screen, then asks the view model to open the self-redeem list.
    private fun goToList() {
        mainStore.dispatch(BoxesActions.RetrieveCalledViewedActivities)
        clearCurrentActivity()
        clearCurrentSearchAndActivities()
        super.onBackPressed()
        model.goToSelfRedeemList()
    }

    // Handles only GoToSearchScreen, opening search with SEARCH_REQUEST_CODE and returning true to
    // mark the event as handled. Every other event returns false.
    override fun getBehaviourFactory(): ActivityBehaviourFactory =
            ConnectivityBehaviourFactory(this, { event ->
                when (event) {
                    is ScreenEvent.GoToSearchScreen -> {
                        OpenSearchCommand(this, event.showPredictiveSearch, event.boxId).navigate(SEARCH_REQUEST_CODE)
                        true
                    }
                    else -> false
                }
            })

    override fun createViewModel(): SelfRedeemBoxMapViewModel {
        // The box id comes from the CURRENT_BOX_KEY extra. ViewModelProviders returns an existing
        // view model when one is held, so the creator runs only when there is none.
        val boxId = intent.getStringExtra(CURRENT_BOX_KEY)
        return ViewModelProviders.of(this, BaseViewModelFactory( creator = { SelfRedeemBoxMapViewModel(application, boxId) }))[SelfRedeemBoxMapViewModel::class.java]
    }

    override fun yesButtonListener() {
        // The dialog's yes button retries the last request only when shouldRetry is set.
        if (shouldRetry) model.callRetryRequest()
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Location permission request.
            2 -> {
                // The my-location layer is turned on only when both permissions are granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Location permission granted")
                    TrackingManager.logLocationServicesAcceptanceAction()
                    model.googleMap?.isMyLocationEnabled = true
                } else {
                    Log.e(TAG, "Permission not granted: results len = " + grantResults.size +
                            " Result code[0] = " + (if (grantResults.isNotEmpty()) grantResults[0].toString() else "(empty)" +
                            " Result code[1] = " + (if (grantResults.isNotEmpty()) grantResults[1].toString() else "(empty)")))
                    TrackingManager.logLocationServicesRejectionAction()

                    // A denial that no longer offers a rationale means the user chose not to be
                    // asked again. Such a denial sends the user to the self-redeem permissions
                    // screen, checking fine location first and then coarse.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                             !ActivityCompat.shouldShowRequestPermissionRationale(
                                             this, permissions[0])) {
                        model.goToSelfRedeemPermissions()
                    } else if (grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_DENIED &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, permissions[1])) {
                        model.goToSelfRedeemPermissions()
                    }
                }
            }
            else -> {
                Log.d(TAG, "Got unexpected permission result: $requestCode")
            }
        }
        // The base class receives every permission result, whatever its code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
