/*
 * Shows a box's activities as a horizontally snapping card list over a Google map with clustered
 * pins, with a search bar that has criteria, cancel and arrival-date controls. The activity is a
 * thin view over BoxMapViewModel. onCreate builds the views, requests the map and hands throttled
 * click streams to the model, then observes the model's LiveData to scroll cards, place markers,
 * toggle controls and open screens. Card scrolling and pin selection meet in positionCardList and
 * goToPosition, which keep the visible card and the model's position in step. Two Rx combiners
 * join connectivity, loading state and location validity to enable the search and arrival-date
 * controls, and getBehaviourFactory turns the model's screen events into navigation commands.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.snackbar.Snackbar
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.getMainStore
import com.norvino.smartboxbeneficiary.api.model.FavoriteActivities
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.models.hasValidCoordinates
import com.norvino.smartboxbeneficiary.extensions.platform.getSnapPosition
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setDrawable
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxOptionsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenFavouritesCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSearchCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.map.NorvinoClusterManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.NavigationDrawerActivity
import com.norvino.smartboxbeneficiary.views.base.adapters.MapAdapter
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxdetails.fragments.DatePickerFragment
import com.norvino.smartboxbeneficiary.views.boxmap.viewmodels.BoxMapViewModel
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import com.norvino.smartboxbeneficiary.views.widget.snackbar.CustomSnackbar

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.activity_map.*

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

import kotlin.math.abs

/**
 * Implements DateSelectionListener so that the date picker fragment this activity hosts can report
 * the chosen date back through onDateSelection.
 */
class BoxMapActivity : NavigationDrawerActivity<BoxMapViewModel>(), DateSelectionListener {

    /**
     * SEARCH_REQUEST_CODE is used both when the search screen is opened in getBehaviourFactory and
     * when its result is matched in onActivityResult. createViewModel reads the CURRENT_BOX_KEY
     * extra. The picker tag lets displayDatePickerFragment find a picker that is already added.
     */
    companion object {
        const val TAG = "BoxMapActivity"
        const val CURRENT_BOX_KEY = "BoxMapActivity.currentBoxId"
        const val SEARCH_REQUEST_CODE = 1000
        const val DATE_PICKER_FRAGMENT_TAG = "BoxMapActivity.DATE_PICKER_FRAGMENT_TAG"
    }

    /**
     * onCreate sets this to true once setup is done, and onResume calls model.onResume whenever it
     * is true.
     */
    private var isInitialized: Boolean = false

    //region Properties
    private lateinit var map: SupportMapFragment
    /**
     * Horizontal scroll distance summed while the snapped card is 0 or 1. It is clamped to
     * 0..recyclerSizeMinusPadding, drives the list background's alpha, and is reset to 0 when
     * positionCardList targets card 0.
     */
    private var dxSum: Int = 0
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Stays null until initLayout reads the store. isInRetailMode() treats null as false.
     */
    private var isInRetailMode: Boolean? = null
    /**
     * Snaps the list one card at a time. onScrolled also asks it which card is currently snapped.
     */
    private val snapHelper = PagerSnapHelper()
    /**
     * -1 means the list has not been measured yet. calculateRecyclerSize replaces it once, on the
     * first qualifying scroll.
     */
    private var recyclerSizeMinusPadding: Int = -1
    lateinit var adapter: MapAdapter
    /**
     * Created when the map becomes ready. It serves as the map's camera-idle and marker-click
     * listener, and onDestroy detaches it.
     */
    var mapClusterManager: NorvinoClusterManager? = null
    /**
     * When this is true at the moment the map becomes ready, the cluster manager's items are
     * cleared and rebuilt through model.addMarkers.
     */
    var needsToAddMarkers: Boolean = false
    /**
     * Fed only by showLoading. It is combined with hasConnectivity and with arrivalDateEnabled in
     * initObservables.
     */
    private var loading = PublishSubject.create<Boolean>()
    /**
     * Receives the result of the connectivity and location-validity mapping in initObservables.
     */
    private var arrivalDateEnabled = PublishSubject.create<Boolean>()
    /**
     * Mirrors the de-duplicated connectivity LiveData so that it can take part in the Rx combiner
     * for the search controls.
     */
    private val hasConnectivity = PublishSubject.create<Boolean>()

    //endregion

    override fun getPageResource(): Int {
        return R.layout.activity_map
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initLayout must run first. It creates the adapter, layout manager and toolbar that the
        // click bindings and observers below rely on.
        initLayout()
        initContent()
        initClickListeners()
        initObservables()
        isInitialized = true
    }

    override fun getToolbar(): Toolbar {
        return this.map_toolbar
    }

    private fun initLayout() {
        // The close button is set here first. In retail mode the when block below replaces it with
        // a back button, so this order matters.
        initToolbar()
        initRecycler()
        updateSearchBar()
        // Retail mode is read from the store once and cached. In retail mode the navigation drawer
        // is locked.
        isInRetailMode = checkRetailMode()
        when {
            isInRetailMode() -> {
                lockDrawer()
                supportActionBar.setupToolbarBackButton()
            }
            else -> {
                unlockDrawer()
            }
        }
        // SRC_ATOP tints only the drawn pixels of the label's background, so its shape is kept
        // while its colour becomes a fixed dark gray.
        map_results_text.background.setColorFilter(Color.rgb(72, 72, 72), PorterDuff.Mode.SRC_ATOP)
        // Starting state: only the list FAB is visible. The observer on getMapMovedLive later
        // shows or hides the center FAB.
        map_selfredeem_expanded_list_button.visibility = View.GONE
        map_map_fab_center.setVisibilityOrInvisible(false)
        map_map_fab.setVisibilityOrInvisible(true)
        map_fab_location.setVisibilityOrInvisible(false)
        map_selfredeem_card.visibility = View.GONE
    }

    private fun initToolbar() {
        setSupportActionBar(map_toolbar)
        supportActionBar.setupToolbarCloseButton()
    }

    fun setBoxMapToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    private fun initRecycler() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        map_experience_list.layoutManager = layoutManager
        // Snapping makes scrolls settle on one whole card, so the idle callback in scrollListener
        // always finds a meaningful first visible item.
        snapHelper.attachToRecyclerView(map_experience_list)
        // Change animations are turned off so that in-place card updates, such as favourite state
        // set by handleErrors, redraw without a cross-fade.
        map_experience_list.itemAnimator = DefaultItemAnimator()
        (map_experience_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        map_experience_list.addOnScrollListener(scrollListener)
        adapter = MapAdapter()
        // The model is given the adapter's subject before the adapter is attached, so it can react
        // to events coming from the cards.
        model.setAdapterSubject(adapter.getSubject())
        map_experience_list.adapter = adapter
        // The decorator attaches itself to the list when constructed, so its instance does not
        // need to be kept.
        HorizontalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter(map_experience_list))
    }

    private fun updateSearchBar() {
        val searchCancel = findViewById<TextView>(R.id.search_cancel)
        val vto: ViewTreeObserver = searchCancel.viewTreeObserver
        // The listener is called after every layout pass of the view tree that contains
        // search_cancel, not just once.
        vto.addOnGlobalLayoutListener(SearchBarLayoutListener(searchCancel, this))
    }

    private fun initContent() {
        // The map_map fragment in the layout must be a SupportMapFragment, otherwise this cast
        // throws.
        map =
            supportFragmentManager.findFragmentById(R.id.map_map) as SupportMapFragment
        // The map loads asynchronously and is delivered to the model's callback. The getIsMapReady
        // observer then works with model.googleMap.
        map.getMapAsync(model.onMapReadyCallback)
    }

    //endregion

    //region Recycler Methods and Listeners
    private fun resetDxSum() {
        dxSum = 0
    }

    /**
     * Does two jobs: it syncs the selected card to the model when scrolling stops, and it fades
     * the list background while the first card scrolls away.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            Log.d(TAG, "onScrollStateChanged state($newState)")
            // Idle is reached after a drag, fling or smooth scroll has settled. The first visible
            // card then becomes the current position for both the list and the model.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val visiblePosition = layoutManager.findFirstVisibleItemPosition()
                Log.d(TAG, "State Change -> SCROLL_STATE_IDLE - IDX: $visiblePosition")
                goToPosition(visiblePosition)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The fade is only worked out while the snapped card is 0 or 1. Further along the
            // list, the background keeps whatever alpha it had last.
            val position = snapHelper.getSnapPosition(recyclerView)
            Log.d(TAG, "onScrolled position($position)")
            if (position == 0 || position == 1) {

                // The size is measured here, on scroll, rather than at setup, because the list has
                // no width until it has been laid out.
                calculateRecyclerSize(recyclerView)

                // Example with recyclerSizeMinusPadding 960: dxSum 900 plus dx 100 gives 1000,
                // which is over 960, so dxSum becomes 960. dxSum 50 plus dx -80 gives -30, which
                // is clamped to 0.
                dxSum = when {
                    dx <= recyclerSizeMinusPadding && (dxSum + dx) <= recyclerSizeMinusPadding -> {
                        when {
                            (dxSum + dx) < 0 -> 0
                            else -> dxSum + dx
                        }
                    }
                    else -> recyclerSizeMinusPadding
                }

                // Example: dxSum 480 of 960 gives 50 percent, and alpha is (100 - 50) / 100 * 255
                // = 127.5, truncated to 127. At dxSum 0 the alpha is 255, fully opaque.
                val positionPercentage = 100 * (dxSum.toFloat() / recyclerSizeMinusPadding)
                val positionPercentageValid = when {
                    positionPercentage < 0 -> 0f
                    positionPercentage > 100 -> 100f
                    else -> positionPercentage
                }

                // Fade the list background out while the first card scrolls away
                val alpha = ((100 - positionPercentageValid) / 100 * 255).toInt()
                Log.d(
                    TAG, "recyclerSizeMinusPadding($recyclerSizeMinusPadding) " +
                            "positionPercentage($positionPercentageValid) " +
                            "alpha($alpha) " +
                            "dx($dx) " +
                            "dxSum($dxSum)"
                )
                val alphaValid = if (alpha < 0) 0 else alpha
                val background: Drawable = recyclerView.background
                background.alpha = alphaValid
            }
        }
    }

    fun calculateRecyclerSize(recyclerView: RecyclerView) {
        // The value is cached once per activity instance. Later width changes are not picked up
        // because -1 is never restored.
        if (recyclerSizeMinusPadding == -1) {
            // Example: width 1080 with 60 padding on each side gives 960.
            recyclerSizeMinusPadding =
                recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        }
    }

    private fun goToPosition(position: Int) {
        // Used by the idle scroll callback, the center FAB and search cancel. It moves the list
        // first, then updates the model's selected position.
        positionCardList(position)
        model.navigateToPosition(position)
    }

    //endregion

    //region Click Listeners
    private fun initClickListeners() {
        when {
            isInRetailMode() -> {
                // In retail mode the toolbar arrow goes through model.backPressed, the same path
                // as the hardware back key.
                map_toolbar.setNavigationOnClickListener { model.backPressed() }
            }
        }
        // The streams are positional, so their order must match the parameters of bindClicks.
        model.bindClicks(
            map_map_fab.clicksThrottle(),
            map_map_fab_center.clicksThrottle(),
            map_search.findViewById<TextView>(R.id.search_criteria).clicksThrottle(),
            map_search.findViewById<TextView>(R.id.search_cancel).clicksThrottle(),
            map_search.findViewById<TextView>(R.id.arrival_date).clicksThrottle()
        )
    }
    //endregion

    //region Observers
    private fun initObservables() {
        model.isLoggedOut.observe(this, LogoutObserver(this))
        model.getIsMapReady().observe(this, object : Observer<Boolean?> {
            override fun onChanged(isReady: Boolean?) {
                Log.d(
                    TAG,
                    " -- getIsMapReady(${isReady}) needsToAddMarkers($needsToAddMarkers) --"
                )
                // A null or false value is ignored. Marker and listener setup only happens once
                // the map is reported ready.
                if (isReady == true) {
                    model.googleMap?.let {
                        // One cluster manager handles both camera-idle re-clustering and marker
                        // clicks. cluster() runs the first clustering pass.
                        mapClusterManager = NorvinoClusterManager(this@BoxMapActivity, it)
                        it.setOnCameraIdleListener(this@BoxMapActivity.mapClusterManager)
                        it.setOnMarkerClickListener(this@BoxMapActivity.mapClusterManager)
                        mapClusterManager?.cluster()
                    }
                    // If googleMap is null, the manager passed here stays as it was before, which
                    // may be null.
                    model.prepareListeners(mapClusterManager)
                    model.googleMap?.uiSettings?.isMyLocationButtonEnabled =
                        false
                    if (needsToAddMarkers) {
                        Log.d(
                            TAG,
                            " -- Needs to add Markers - added adapter --"
                        )
                        // Existing items are cleared before addMarkers so that pins are not
                        // duplicated. addMarkers returns the manager that is kept from here on.
                        mapClusterManager?.clearItems()
                        mapClusterManager =
                            model.addMarkers(
                                mapClusterManager
                            )
                    }
                }
            }
        })

        model.getNewPinSelected().observe(this, object : Observer<Int?> {
            override fun onChanged(newPin: Int?) {
                Log.d(
                    TAG,
                    " -- New Pin Selected [" + newPin + "!!] --"
                )
                // A pin tap arrives as a card index, and the list scrolls to that card.
                newPin?.let { positionCardList(it) }
            }
        })

        model.getFabList().observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                // The current activity id is updated before leaving, then the base back handling
                // closes this screen.
                model.updateCurrentActivityId()
                goToList()
            }
        })

        model.getFabCenterLive().observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                goToPosition(0)
            }
        })

        // The box stream only emits when the box id changes. It is paired with the display data
        // for SearchTextObserver.
        zipNullableLiveData(
            model.getCurrentBox().distinctUntilChanged { it?.id },
            model.getCurrentDataToDisplay()
        ).observe(this, SearchTextObserver(this))

        model.requestLocationsLive.observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                Log.d(TAG, "SearchCriteriaUpdated")
                // showLoading(true) also pushes true into loading, which disables the search
                // controls and the arrival date through both combiners.
                showLoading(true)
            }
        })

        model.getOpenSearch().observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                model.startSearch()
            }
        })

        model.getCancelSearch().observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                goToPosition(0)
                // Cancelling returns the list to the first card and replaces the criteria with an
                // empty FilterInformation.
                model.updateSearchCriteria(FilterInformation())
            }
        })

        model.getBackPressed().observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                // If the base class has not handled back itself, the activity id is updated and
                // the default back behaviour runs. This bypasses this class's onBackPressed, which
                // would loop back into the model.
                if (!handledBackPressed()) {
                    model.updateCurrentActivityId()
                    super@BoxMapActivity.onBackPressed()
                }
            }
        })

        model.getMapMovedLive().observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                it?.let {
                    map_map_fab_center.setVisibilityOrInvisible(it)
                }
            }
        })

        model.requestContent.observe(this,
            RequestContentObserver
        )

        // Connectivity enables or disables the search container and the arrival-date view
        // directly. It also feeds hasConnectivity for the combiner that controls the search text
        // fields.
        model.connectivityStateLive.distinctUntilChanged().observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                it?.let {
                    Log.d(TAG, "hasConnectivity($it)")
                    map_search.findViewById<RelativeLayout>(R.id.search).isEnabled = it
                    hasConnectivity.onNext(it)
                    map_search.findViewById<TextView>(R.id.arrival_date).isEnabled = it
                }
            }
        })

        // The box stream emits again when any of its id, date, activities or favourites timestamp
        // changes, so DisplayDataObserver redraws on favourite edits and not only on box switches.
        zipNullableLiveData(
            model.getCurrentDataToDisplay().distinctUntilChanged(),
            model.getCurrentBoxLive().distinctUntilChanged { box ->
                listOf(box?.id, box?.date, box?.activities, box?.favouritesTimeStamp)
            }
        ).observe(this, DisplayDataObserver(this))

        // The arrival date is offered only when connectivity is true and the box's activities pass
        // alreadyHasLocations. A null connectivity value gives false.
        Transformations.map(
            zipNullableLiveData(
                model.connectivityStateLive.distinctUntilChanged(),
                model.getCurrentDataToDisplay(),
                model.getCurrentBox()
            )
        ) {
            Log.d(TAG, "ConnectivityZipMapper($it)")
            // Example: connectivity true with activities that include one invalid coordinate gives
            // false, so the arrival date is disabled.
            it.first == true && alreadyHasLocations(it.third?.activities)
        }.observe(this,
            object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                it?.let {
                    this@BoxMapActivity.arrivalDateEnabled.onNext(it)
                }
            }
        })

        model.getShowArrivalDate().observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                Log.d(TAG, "getShowArrivalDate($it)")
                it?.let {
                    // The options container is removed from the layout, not just hidden, when the
                    // model says no arrival date should be shown.
                    map_search.findViewById<View>(R.id.options_container).setVisibilityOrGone(it)
                }
            }
        })

        // Only distinct dates are rendered. A null date shows the placeholder text chosen in
        // formatArrivalDate.
        model.getArrivalDate().distinctUntilChanged().observe(this, object : Observer<LocalDate?> {
            override fun onChanged(it: LocalDate?) {
                Log.d(TAG, "map(getArrivalDate($it)) ")
                formatArrivalDate(it)
            }
        })

        model.getOpenDatePicker().observe(this, object : Observer<Unit?> {
            override fun onChanged(it: Unit?) {
                this@BoxMapActivity.presentDatePicker()
            }
        })

        // combineLatest only emits after both subjects have emitted at least once, so the search
        // fields keep their layout state until connectivity and loading are both known. Example:
        // connectivity true and loading false enables them; if loading turns true they are
        // disabled.
        val loadingArrivalDateWithConnectivity =
            Observable.combineLatest(
            this.hasConnectivity, loading,
            BiFunction<Boolean, Boolean, Boolean> { hasConnectivity, loading ->

                val enabled = hasConnectivity && !loading
                Log.d(TAG, "Search + Filter combiner hasConnectivity($hasConnectivity) loading($loading)")
                enabled
            }).subscribe(object :
            Consumer<Boolean> {
            override fun accept(it: Boolean) {
                setSearchEnabled(it)
            }
        })
        // Adding the subscription to the inherited disposables ties its lifetime to the disposal
        // that the base class performs.
        loadingArrivalDateWithConnectivity.addTo(disposables)

        // The same gating applies to the arrival date: it is enabled only when arrivalDateEnabled
        // is true and loading is false. Otherwise it is shown greyed out.
        val refreshArrivalDateWithLoading =
            Observable.combineLatest(
            arrivalDateEnabled, loading,
            BiFunction<Boolean, Boolean, Boolean> { hasConnectivity, loading ->

                val showOverlay = hasConnectivity && !loading
                Log.d(
                    TAG,
                    "Arrival Date combiner hasConnectivity($hasConnectivity) loading($loading) -> $showOverlay"
                )
                showOverlay
            }).subscribe(object :
            Consumer<Boolean> {
            override fun accept(result: Boolean) {
                when {
                    result -> enableArrivalDate()
                    else -> disableArrivalDate()
                }
            }
        })
        refreshArrivalDateWithLoading.addTo(disposables)

        model.favouritesState.observe(this, object : Observer<IFavouritesManager.FavouritesState> {
            override fun onChanged(t: IFavouritesManager.FavouritesState) {
                // A state with no error does nothing in handleErrors.
                handleErrors(t.error)
            }
        })
    }

    /**
     * Null input gives false and an empty list gives true. Otherwise the result is true only if
     * every activity passes hasValidCoordinates; the loop stops at the first one that fails.
     */
    fun alreadyHasLocations(data: List<BaseActivity>?): Boolean {
        var result = false
        data?.let { favourites ->
            result = when (favourites.isEmpty()) {
                false -> {
                    var locationValidated = true
                    loop@ for (favourite in favourites) {
                        if (!favourite.hasValidCoordinates()) {
                            locationValidated = false
                            break@loop
                        }
                    }
                    locationValidated
                }
                else -> true
            }
        }
        return result
    }

    fun formatArrivalDate(selectedDate: LocalDate?) {
        // The pattern gives a two-digit day of month and a short month name in the default locale.
        // With no date, the placeholder string is used instead.
        val formattedDate = selectedDate?.format(DateTimeFormatter.ofPattern("dd MMM"))
        map_search.findViewById<TextView>(R.id.arrival_date).text =
            formattedDate ?: getString(R.string.search_arrival_date)
    }

    private fun goToList() {
        // Calls the base back handling directly, skipping this class's onBackPressed, which would
        // only forward to model.backPressed.
        super.onBackPressed()
    }

    fun getDialogClickListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }
    }

    private fun presentDatePicker() {
        // Nothing opens when there is no current box. The box name becomes the picker title and
        // the box's date becomes its preset.
        model.getCurrentBox().value?.let { box -> displayDatePickerFragment(
            box.name,
            box.date
        ) }
    }

    private fun displayDatePickerFragment(title: String?, date: LocalDate?) {
        // An existing picker is reused by tag, so repeated taps do not create a second one.
        var datePickerFragment: Fragment? =
            supportFragmentManager.findFragmentByTag(DATE_PICKER_FRAGMENT_TAG)
        datePickerFragment =
            datePickerFragment ?: DatePickerFragment.newInstance(title, date)
        when {
            // The picker is added only if it is not already shown. Adding it to the back stack
            // lets onDateSelection or the back key remove it with a pop.
            !datePickerFragment!!.isAdded -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_up,
                        R.anim.slide_out,
                        R.anim.slide_up,
                        R.anim.slide_out
                    )
                    .add(
                        map_date_picker_container.getId(),
                        datePickerFragment,
                        DATE_PICKER_FRAGMENT_TAG
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    override fun onDateSelection(selectedDate: LocalDate?) {
        // The filter is updated before the picker is popped, so the chosen date reaches the model
        // even as the fragment leaves.
        model.updateDateFilter(selectedDate)
        supportFragmentManager.popBackStack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only the search screen's result is handled here. Every other request code goes to the
        // base class.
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
    //endregion

    private fun handleSearchResult(resultCode: Int, data: Intent?) {

        Log.d(TAG, "onActivityResult: $resultCode $data")

        // A cancelled result or one without data leaves the criteria unchanged. A missing extra
        // still passes null to updateSearchCriteria.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val filterInformation = data.getParcelableExtra<FilterInformation?>(
                "SearchActivity.SEARCH_KEY"
            )
            model.updateSearchCriteria(filterInformation)
        }
    }

    //region Life Cycle

    private fun checkRetailMode() =
        getMainStore().state.authentication.isRetailMode

    /**
     * Uses the value cached by initLayout rather than reading the store again, as
     * onOptionsItemSelected does.
     */
    private fun isInRetailMode() = this.isInRetailMode == true

    override fun onResume() {
        super.onResume()
        when {
            isInitialized -> {
                Log.d(TAG, "Updating favourites on resume.")
                model.onResume()
            }
            else -> isInitialized = true
        }
        // The navigation drawer's "my boxes" entry is marked checked on every resume.
        setMyBoxesAsCheckedItem()
    }

    //endregion

    //region Activity lifecycle callbacks

    override fun onBackPressed() {
        // Every back press goes through the model first. The getBackPressed observer decides
        // whether the screen really closes.
        model.backPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when {
            // Home acts as back only in retail mode, read live from the store. In other modes the
            // event falls to the base class, for example to the drawer.
            item.itemId == android.R.id.home && getMainStore().state.authentication.isRetailMode -> {
                // Respond to the action bar's Up/Home button
                this.onBackPressed()
            }
            item.itemId == R.id.action_favourites_box_details_options_menu -> {
                model.onFavouriteToolbarClicked()
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        // true marks the item as handled here. Otherwise the base class's answer is returned.
        return result
    }

    override fun onDestroy() {
        super.onDestroy()
        // The marker and camera-idle listeners are the cluster manager, which was built with this
        // activity. Detaching them and clearing the map drops the map's hold on it.
        model.googleMap?.setOnMarkerClickListener(null)
        model.googleMap?.setOnCameraIdleListener(null)
        model.googleMap?.clear()
        // The pin map kept in Utils is emptied as well, so no pins from this screen remain
        // afterwards.
        Utils.pinMap.clear()
    }

    override fun yesButtonListener() {
        // A confirmation only triggers a retry when the base class has flagged that a retry is
        // due.
        if (shouldRetry) {
            model.callRetryRequest()
        }
    }
    //endregion

    fun showLoading(show: Boolean) {
        // The loading state feeds both Rx combiners, so showing the spinner also disables search
        // and the arrival date.
        loading.onNext(show)
        map_loading.setVisibilityOrGone(show)
    }

    private fun setSearchEnabled(enabled: Boolean) {
        // Only the criteria and cancel text views are toggled. The arrival date is handled
        // separately by updateArrivalDate.
        findViewById<TextView>(R.id.search_criteria).isEnabled = enabled
        findViewById<TextView>(R.id.search_cancel).isEnabled = enabled
    }

    fun positionCardList(position: Int) {
        val size = adapter.itemCount
        // Positions outside 0 until itemCount are only logged, so an empty list or an out-of-range
        // pin index is ignored.
        if (position >= 0 && size > position) {
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            Log.d(
                TAG,
                "positionCardList lastPosition($lastPosition) position($position) MathAbs(${abs(
                    position - lastPosition
                )})"
            )
            if (position == 0) {
                // Targeting card 0 restarts the background fade accumulation from a fully opaque
                // background.
                resetDxSum()
            }
            // Example with ITEMS_PER_PAGE 5: a jump from last visible 2 to 10 (distance 8) uses an
            // instant scroll and tells the model directly, because an instant jump does not pass
            // through the idle scroll state. Short moves scroll smoothly, and the idle callback
            // then informs the model.
            if (abs(position - lastPosition) > BoxesActions.ITEMS_PER_PAGE) {
                Log.d(TAG, "positionCardList scrollToPosition -> position: $position")
                map_experience_list.scrollToPosition(position)
                model.navigateToPosition(position)
            } else {
                Log.d(TAG, "positionCardList smoothScrollToPosition -> position: $position")
                map_experience_list.smoothScrollToPosition(position)
            }
        } else {
            Log.d(TAG, "positionCardList tried to move to position: $position but size: $size")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.more_options_menu, menu)
        // The favourites icon shows only outside retail mode and when the remote flag is on. The
        // connectivity observer below additionally hides it while offline.
        menu?.findItem(R.id.action_favourites_box_details_options_menu).let {
            val currentState = this.state
            val retailModeFlag = currentState?.authentication?.isRetailMode ?: false
            val visible = (!retailModeFlag) and FirebaseRemoteConfiguration.isFavouriteFeatureEnabled
            it?.isVisible = visible
        }

        findViewById<TextView>(R.id.drawer_mail_tv)?.let {
            // Fills the drawer's email label, if the drawer header is present, with the signed-in
            // email from the store.
            it.text = getMainStore().state.authentication.email
        }

        menu?.findItem(R.id.action_more_options)?.let { item ->
            item.actionView?.let { view ->
                view.setOnClickListener { model.goToBoxOptions() }
            }
        }

        // The heart icon is filled when at least one activity is favourited and outlined when none
        // are.
        model.favouritedActivities.observe(this, object : Observer<Array<FavoriteActivities>?> {
            override fun onChanged(favouritedActivities: Array<FavoriteActivities>?) {
                menu?.findItem(R.id.action_favourites_box_details_options_menu)
                    ?.setIcon(
                        if (favouritedActivities!!.isNotEmpty()) {
                            getDrawable(R.drawable.ic_heart_filled)
                        } else {
                            getDrawable(R.drawable.ic_heart_outline)
                        }
                    )
            }
        })

        // Each connectivity change recomputes menu visibility. Offline, the favourites item is
        // hidden and the more-options view is disabled and not clickable, though it stays visible
        // outside retail mode.
        model.connectivityStateLive.observe(this, object : Observer<Boolean?> {
            override fun onChanged(status: Boolean?) {
                menu?.findItem(R.id.action_favourites_box_details_options_menu)?.let {
                    val currentState = this@BoxMapActivity.state
                    val retailModeFlag = currentState?.authentication?.isRetailMode ?: false
                    val visible =
                        status!! && (FirebaseRemoteConfiguration.isFavouriteFeatureEnabled &&
                                !retailModeFlag)
                    it.isVisible = visible
                }

                menu?.findItem(R.id.action_more_options)?.let {
                    val currentState = this@BoxMapActivity.state
                    val retailModeFlag = currentState?.authentication?.isRetailMode ?: false
                    val visible = !retailModeFlag
                    it.isVisible = visible
                    it.actionView?.let { actionView ->
                        (actionView.findViewById<View>(R.id.more_option_view_ic) as ImageView).isEnabled = status!!
                    }
                    it.actionView?.isClickable = status!!
                }
            }
        })
        findViewById<TextView>(R.id.drawer_version_number)?.let {
            val appVersion = "v" + "1.8.0.90"
            it.text = appVersion
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun enableArrivalDate() {
        updateArrivalDate(
            true,
            R.drawable.ic_calendar
        )
    }

    private fun disableArrivalDate() {
        updateArrivalDate(
            false,
            R.drawable.ic_calendar_gray
        )
    }

    /**
     * The enabled state and the icon change together, so the greyed calendar always matches a
     * disabled field.
     */
    private fun updateArrivalDate(enabled: Boolean, @DrawableRes drawable: Int) {
        map_search.findViewById<TextView>(R.id.arrival_date).apply {
            isEnabled = enabled
            setDrawable(ContextCompat.getDrawable(this@BoxMapActivity, drawable))
        }
    }

    /**
     * Each handled screen event returns true. false leaves any other event to the handling
     * provided by NavigationConnectivityBehaviourFactory.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory =
        NavigationConnectivityBehaviourFactory(this) {

            when {
                it is ScreenEvent.GoToSearchScreen -> {
                    val command =
                        OpenSearchCommand(
                            this,
                            it.showPredictiveSearch,
                            it.boxId
                        )
                    // The search screen is opened with SEARCH_REQUEST_CODE so that its result
                    // comes back through onActivityResult.
                    command.navigate(SEARCH_REQUEST_CODE)
                    true
                }
                it is ScreenEvent.GoToFavourites -> {
                    val command = OpenFavouritesCommand(
                        this,
                        it.boxId,
                        it.productId,
                        BoxMapActivity::class.qualifiedName
                    )
                    command.navigate()
                    true
                }
                it is ScreenEvent.GoToBoxOptionsScreen -> {
                    val command = OpenBoxOptionsCommand(
                        this, it.boxId, false,
                        BoxMapActivity::class.qualifiedName
                    )
                    command.navigate()
                    true
                }
                else -> false
            }
        }

    override fun createViewModel(): BoxMapViewModel {
        // The activity must be started with a CURRENT_BOX_KEY string extra; without it this line
        // throws. ViewModelProviders keeps one view model per activity across configuration
        // changes.
        val extras = intent.getStringExtra(CURRENT_BOX_KEY)!!
        return ViewModelProviders.of(this, BaseViewModelFactory {
            BoxMapViewModel(
                this.application,
                extras
            )
        }).get(BoxMapViewModel::class.java)
    }

    private fun handleErrors(error: IFavouritesManager.FavouriteError?) {
        error?.let {
            // The snackbar is built up front but shown only for add and remove errors.
            val snackbar = CustomSnackbar.make(
                findViewById<View>(android.R.id.content) as ViewGroup,
                Snackbar.LENGTH_LONG,
                R.layout.snackbar_favourites_error_layout
            )
            when (it) {
                is IFavouritesManager.FavouriteError.RemoveError -> {
                    val message = getString(
                        R.string.favourites_error_bar_remove_message
                    )
                    snackbar.setPrimaryText(message, R.id.snackbar_favourites_error_text).show()
                    // The card at the error's position is set back to the error's isFavourite
                    // value, so it matches the real state.
                    adapter.updateItemFavouriteState(it.position, it.isFavourite)
                }
                is IFavouritesManager.FavouriteError.AddError -> {
                    val message = getString(
                        R.string.favourites_error_bar_add_message
                    )
                    snackbar.setPrimaryText(message, R.id.snackbar_favourites_error_text).show()
                    adapter.updateItemFavouriteState(it.position, it.isFavourite)
                }
                is IFavouritesManager.FavouriteError.FetchError -> {
                }
                is IFavouritesManager.FavouriteError.NetworkError -> {
                    // Network errors show no snackbar here. Instead they update the card and
                    // dispatch NoNetworkAction to the main store.
                    adapter.updateItemFavouriteState(it.position, it.isFavourite)
                    getMainStore().dispatch(BoxesActions.NoNetworkAction)
                }
            }
        }
    }

}
