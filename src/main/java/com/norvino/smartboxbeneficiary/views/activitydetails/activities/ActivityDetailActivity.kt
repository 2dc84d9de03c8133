/*
 * Shows the details of one activity from a box and lets the user book it, call its partner,
 * subscribe to a magazine or mark it as a favourite. The screen holds no business state of its
 * own: ActivityDetailViewModel exposes LiveData streams, and each observer set up in
 * initObservables redraws one part of the layout. User input goes back as throttled click streams,
 * menu clicks, date choices, web view results and back presses. The map is a two-step handshake:
 * bindActivity asks for the GoogleMap asynchronously, stores it and calls mapAvailable, and a
 * later activityToShowOnMap emission draws the marker. Views must be set up in onCreate before the
 * observers start, because several observers use fields that are set during that setup.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.isFavouriteFeatureEnabled
import com.norvino.smartboxbeneficiary.extensions.currentBoxHasActivities
import com.norvino.smartboxbeneficiary.extensions.currentActivity
import com.norvino.smartboxbeneficiary.extensions.logActivityViewedAction
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.models.getActivityMapCoordinates
import com.norvino.smartboxbeneficiary.extensions.models.isMagazine
import com.norvino.smartboxbeneficiary.extensions.models.getRegion
import com.norvino.smartboxbeneficiary.extensions.models.getAddress
import com.norvino.smartboxbeneficiary.extensions.platform.getNullableLocalDateExtra
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.views.Style
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.extensions.views.itemClicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.activitydetails.adapters.ActivityImageAdapter
import com.norvino.smartboxbeneficiary.views.activitydetails.adapters.ReviewsAdapter
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.ActivityActionType
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.ActivityDetailViewModel
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.BookableActivity
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.BookingInformation
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.CallableActivity
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.LoadingActivity
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.SchedulableActivity
import com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels.SubscribableMagazine
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.ExperienceComponentFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.bookingpersonaldetails.fragments.BookingInformationBannerFragment
import com.norvino.smartboxbeneficiary.views.boxdetails.fragments.DatePickerFragment
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager.FavouriteError
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewResult
import com.norvino.smartboxbeneficiary.views.widget.snackbar.CustomSnackbar

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_activities_detail.*

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Screen controller for one activity. It also listens for the booking banner being dismissed and
 * for dates chosen in the embedded date picker.
 */
class ActivityDetailActivity : BaseNorvinoBehaviourActivity<ActivityDetailViewModel>(),
    BookingInformationBannerFragment.BookingInformationBannerListener,
    DateSelectionListener {

    /**
     * Created in initAdapter and filled by the reviews observer, so it has to exist before
     * initObservables runs.
     */
    private lateinit var adapter: ReviewsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Set only if the layout hosts a SupportMapFragment with the expected id; bindActivity reads
     * it without checking.
     */
    private lateinit var mapFragment: SupportMapFragment
    /**
     * A point at exactly (0.0, 0.0) means the activity has no usable coordinates;
     * areCoordinatesValid compares against it.
     */
    private val invalidLocation = LatLng(0.0, 0.0)

    /**
     * Stays null until the async map callback in bindActivity stores it through setupMap, and is
     * reset in onDestroy; until then map emissions cannot place a marker.
     */
    private var googleMap: GoogleMap? = null

    /**
     * The order matters: the layout sets mapFragment, and initAdapter sets adapter, before any
     * observer can call bindActivity or adapter.update.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities_detail)

        initLayout()
        initClickListeners()
        initAdapter()
        initObservables()
    }

    /**
     * Four throttled click streams go to the model by position: the call to action, "see all
     * reviews", the selected-date area and the subscribe button. Reordering them changes which
     * action each button triggers.
     */
    private fun initClickListeners() = model.bindClicks(
        activity_details_cta_button.clicksThrottle(),
        activity_details_ratings_reviews_see_all.clicksThrottle(),
        activity_details_selected_date_clickable_area.clicksThrottle(),
        activity_details_subscribe_button.clicksThrottle()
    )


    /**
     * Reviews scroll horizontally. The adapter's subject goes to the model so the model can work
     * with events from review items.
     */
    private fun initAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        activity_details_ratings_reviews_list.layoutManager = this.layoutManager
        activity_details_ratings_reviews_list.itemAnimator = DefaultItemAnimator()

        adapter = ReviewsAdapter()
        // Must happen before the adapter is attached and before the reviews observer starts
        // calling update.
        model.setAdapterSubject(adapter.getSubject())
        activity_details_ratings_reviews_list.adapter = adapter
    }

    private fun initLayout() {
        initToolbar()
        initRating()
        initMapFragment()
        initScrollables()
        initBottomActionBar()
    }

    /**
     * The overscroll decorator is not stored; building it around the scroll view is all the setup
     * this screen needs.
     */
    private fun initScrollables() {
        VerticalOverScrollBounceEffectDecorator(
            ScrollViewOverScrollDecorAdapter(activity_details_parent_layout)
        )
        // Lets the scroll container take focus before its children.
        activity_details_parent_layout.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    private fun initToolbar() {
        // An empty title keeps the toolbar from showing the screen's default label over the image
        // pager.
        title = ""
        setSupportActionBar(activity_details_toolbar)
        supportActionBar?.let {
            // The light style of the back arrow is drawn over the header image.
            it.setupToolbarBackButton(Style.LIGHT)
        }
    }

    private fun initRating() {
        // Ratings are shown in half-star steps, so an average of 3.7 is displayed at the nearest
        // allowed step.
        activity_details_rating.stepSize = 0.5f
    }

    private fun initBottomActionBar() {
        // The call to action takes half the screen width minus 24 in the units returned by
        // getScreenWidth. For example, a width of 1080 gives 540 - 24 = 516.
        val calculatedSize = Utils.getScreenWidth(this).div(2) - 24
        activity_details_cta_button.minimumWidth = calculatedSize
    }

    private fun initMapFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_details_map)
        Log.v(TAG, "initMapFragment $fragment")
        // If the fragment is missing or of another type, mapFragment stays uninitialised and the
        // first access in bindActivity throws.
        if (fragment is SupportMapFragment) {
            Log.v(TAG, "initMapFragment $fragment SupportMapFragment")
            mapFragment = fragment
        }
    }

    /**
     * Each observer is tied to this lifecycle owner, so updates stop while the screen is stopped
     * and are removed when it is destroyed.
     */
    private fun initObservables() {
        model.activityLiveData.observe(this, Observer { activity ->
            Log.v(TAG, "initObservables observe activity $activity")
            activity?.let { bindActivity(activity) }
        })
        model.isOnCall.observe(this, Observer { onCall ->
            Log.v(TAG, "initObservables observe isOnCall $onCall")
            onCall?.let { this.updateCallButton(onCall) }
        })
        model.informationToShowOnMap.observe(this, Observer { activity ->
            Log.v(TAG, "initObservables observe informationToShowOnMap $activity")
            activity?.let { setupMap(googleMap) }
        })
        model.activityToShowOnMap.observe(
            this, Observer {
                Log.v(TAG, "initObservables observe informationToShowOnMap $it")
                // The emitted value is unpacked into the activity, whether map gestures are
                // allowed, and the zoom level. Gestures are set first, then the marker and camera.
                multipleLet(googleMap, it) { googleMap, (activity, touchEnabled, zoomLevel) ->
                    updateTouchEnabledOnMap(googleMap, touchEnabled)
                    updateMap(googleMap, activity, touchEnabled, zoomLevel)
                }
            }
        )
        // The action type goes through the distinctUntilChanged extension before it is observed,
        // because each redraw can replace the banner fragment.
        model.activityActionTypeLive.distinctUntilChanged().observe(
            this,
            Observer { activityActionType ->
                Log.v(TAG, "initObservables observe activityActionType $activityActionType")
                activityActionType?.let { updateActivityActionBar(it) }
            }
        )
        model.reviewsToShowLive.observe(
            this,
            Observer {
                Log.d(TAG, "getReviewsToShowLive")
                it?.let { (activity, reviewsList) ->
                    Log.d(
                        TAG,
                        "getReviewsToShowLive activity($activity) reviewsList($reviewsList)"
                    )
                    // The whole reviews block is hidden when the list is empty. "See all" shows
                    // only with more than three reviews: four show the link, three do not.
                    activity_ratings_reviews_group.setVisibilityOrGone(reviewsList.isNotEmpty())
                    activity_details_ratings_reviews_see_all.setVisibilityOrGone(reviewsList.size > 3)

                    activity_details_ratings_reviews_stars.rating = activity.averageRating ?: 0f

                    // A missing review count counts as 0, both for choosing the plural form and
                    // for the number shown.
                    activity_details_ratings_reviews_count.text = resources.getQuantityString(
                        R.plurals.reviews_plural,
                        activity.reviewsNumber ?: 0,
                        activity.reviewsNumber ?: 0
                    )

                    adapter.update(reviewsList)
                }
            }
        )
        // While offline, the booking call to action and the date picker controls are disabled;
        // they are enabled again when the stream reports a connection.
        model.connectivityStateLive
            .observe(this, Observer {
                it?.let { connected ->
                    activity_details_cta_button.isEnabled = connected
                    activity_details_selected_date_clickable_area.isEnabled = connected
                    activity_details_selected_date_label.isEnabled = connected
                }
            })

        model.error.observe(this, Observer { it?.let { showAppError(it) } })
        model.presentDatePickerLive.observe(this, Observer {
            // The picker reads the current action type when the request arrives. A schedulable
            // activity opens with no preselected date, a bookable one opens on its current date,
            // and any other type ignores the request.
            when (val actionType = model.activityActionTypeLive.value) {
                is SchedulableActivity -> presentDatePicker(information = actionType.bookingInformation)
                is BookableActivity -> presentDatePicker(
                    arrivalDate = actionType.date,
                    information = actionType.bookingInformation
                )
                else -> {}
            }
        })
        model.activityFavourite.observe(this, Observer {
            animateHeart(it)
        })

        // Only the error part of the favourites state is used here; see handleErrors.
        model.favouritesState.observe(this, Observer { handleErrors(it.error) })
    }

    /**
     * The loading dialog is hidden before the dialog appears. The dialog cannot be cancelled and
     * has only a positive button, so the user always ends up in yesButtonListener.
     */
    private fun showAppError(error: AppError) {
        val errorMessage = error.getLocalizedMessage(this)
        toggleLoadingDialog(false)
        showMessage(
            title = getString(error.title).replacePlaceholders(),
            message = errorMessage.replacePlaceholders(),
            posButton = getString(error.yesButton),
            positiveClickListener = DialogInterface.OnClickListener { _, _ ->
                yesButtonListener()
            },
            negativeClickListener = null,
            negButton = null,
            cancelable = false
        )
    }

    /**
     * A true isOnCall means the user is returning from the partner call started in bindActivity:
     * the flag is reset and the model moves on to the box pass. A false value logs a view, but
     * only when the current box has activities and an activity id is set. A null value does
     * nothing, including no logging.
     */
    override fun onResume() {
        super.onResume()
        model.isOnCall.value?.let { onCall ->
            if (onCall) {
                model.setCallValue(false)
                model.goToBoxPass()
            } else if (mainStore.state.currentBoxHasActivities()) {
                if (mainStore.state.boxes.currentActivityId != null)
                    TrackingManager.logActivityViewedAction(
                        mainStore.state.boxes.getCurrentBox()?.productId,
                        mainStore.state.currentActivity?.id
                    )
            }
        }
    }

    /**
     * Unregisters the receiver set up by the base class, then clears and drops the map so no
     * marker or listener keeps a reference to this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
        googleMap?.clear()
        googleMap = null
    }

    @SuppressLint("SetTextI18n")
    private fun bindActivity(activity: Activity) {
        Log.v(
            TAG,
            "bindActivity $activity ${activity.getActivityMapCoordinates()}"
        )

        // Magazine covers are fitted inside the pager; other activities pass no options, so the
        // adapter uses its default.
        val options = if (activity.isMagazine()) RequestOptions().fitCenter() else null

        // The image list must be non-null here; a null list throws before anything else is bound.
        activity_details_images_pager.adapter = ActivityImageAdapter(
            this,
            activity.images!!,
            options
        )
        activity_details_page_indicator.setViewPager(activity_details_images_pager)
        activity_details_person_count.text = activity.peopleNumber

        activity_details_title.text = activity.name

        val region = activity.partner.getRegion()
        activity_details_location.text = region

        // The pin icon is hidden when the region text is blank, so no icon appears without a
        // label.
        activity_details_location_icon.setVisibilityOrGone(region.isNotBlank())

        activity_details_description.text = activity.description

        Log.v(TAG, "bindActivity reviews${activity.reviewsNumber}")
        // The header rating shows only when there is at least one review. Otherwise INVISIBLE
        // keeps its space so the layout below does not move.
        if ((activity.reviewsNumber ?: 0) > 0) {
            activity_details_rating.visibility = View.VISIBLE
            activity_details_rating_count.visibility = View.VISIBLE

            activity_details_rating.rating = activity.averageRating ?: 0f

            activity_details_rating_count.text = resources.getQuantityString(
                R.plurals.reviews_plural,
                activity.reviewsNumber ?: 0,
                activity.reviewsNumber ?: 0
            )
        } else {
            activity_details_rating.visibility = View.INVISIBLE
            activity_details_rating_count.visibility = View.INVISIBLE
        }

        Log.v(
            TAG,
            "bindActivity child count ${activity_details_components.childCount}"
        )
        // Experience views are added only while the container is empty, so a later emission of the
        // same activity does not add a second set. Experiences that change later are not redrawn.
        if (activity_details_components != null && activity_details_components.childCount == 0) {
            activity.experiences
                ?.forEach {
                    val expComponent =
                        ExperienceComponentFactory.createAllTypesForActivity(
                            layoutInflater,
                            activity_details_components,
                            it,
                            R.layout.rv_experience_component
                        )
                    activity_details_components.addView(expComponent)
                }
        }

        // The partner card and its map are shown only when the partner has a name. Otherwise those
        // views keep whatever state the layout gave them.
        if (activity.partner?.name != null) {
            activity_details_partner_info.setVisibilityOrGone(true)
            activity_details_partner_card.setVisibilityOrGone(true)

            // With real coordinates, the map is requested; the callback stores it and tells the
            // model the map is ready, and the model can then emit the marker data. Tapping the
            // card or the address opens the full-screen map for this activity.
            if (activity.getActivityMapCoordinates().areCoordinatesValid()) {
                mapFragment.getMapAsync {
                    Log.v(
                        TAG,
                        "bindActivity getMapAsync $it"
                    )
                    setupMap(it)
                    model.mapAvailable()
                }
                mapFragment.view
                    ?.visibility = View.VISIBLE
                activity_details_partner_chevron
                    .visibility = View.VISIBLE

                activity_details_partner_card.bindThrottledTouch {
                    Log.v(
                        TAG,
                        "bindActivity activity_details_partner_card click $it"
                    )
                    model.navigateToFullScreenMap(activity.id, activity.name, activity.partner)
                }
                activity_details_partner_address.bindThrottledTouch {
                    Log.v(
                        TAG,
                        "bindActivity activity_details_partner_card click $it"
                    )
                    model.navigateToFullScreenMap(activity.id, activity.name, activity.partner)
                }
            } else {
                // Without coordinates, the map and chevron are hidden and no tap handlers are
                // bound, so the card cannot be tapped.
                mapFragment.view
                    ?.visibility = View.GONE
                activity_details_partner_chevron
                    .visibility = View.GONE
            }

            activity_details_partner_name.text = activity.partner.name
            activity_details_partner_address.text = activity.partner.getAddress()
        }

        // The button is disabled right away to block repeated taps. The isOnCall observer enables
        // it again through updateCallButton when the call flag is false.
        activity_details_call_partner_button.bindThrottledTouch {
            it.isEnabled = false
            model.callPartner()
        }
    }

    /**
     * Used as an expression, so every branch must end as Unit. Each branch shows exactly one
     * sub-bar (loading, stay, non-stay or magazine) and hides the others; an unknown type hides
     * the whole bar.
     */
    private fun updateActivityActionBar(activityActionType: ActivityActionType) = when (activityActionType) {
        is LoadingActivity -> {
            activity_details_action_bar.visibility = View.VISIBLE
            activity_details_action_bar_loading.visibility = View.VISIBLE
            activity_details_action_bar_stay.visibility = View.GONE
            activity_details_action_bar_nonstay.visibility = View.GONE
            activity_details_action_bar_magazine.visibility = View.GONE
        }
        is BookableActivity -> {
            // The status of the selected date is looked up in the availability map. A date with no
            // entry gives null, which selects the clock icon and keeps whatever banner was shown
            // before.
            val status =
                activityActionType
                    .bookingInformation
                    .availability[activityActionType.date]
                    ?.stayStatus
            val buttonIcon = if (status == DateAvailability.Status.AVAILABLE)
                R.drawable.ic_instant_white
            else
                R.drawable.ic_clock_white

            activity_details_action_bar.visibility = View.VISIBLE
            activity_details_action_bar_loading.visibility = View.GONE
            activity_details_action_bar_stay.visibility = View.VISIBLE
            activity_details_action_bar_nonstay.visibility = View.GONE
            activity_details_action_bar_magazine.visibility = View.GONE

            activity_details_selected_date_container.visibility = View.VISIBLE
            // Shows the selected date as a two-digit day and a short month name, using the default
            // locale.
            activity_details_selected_date_value.text =
                activityActionType.date.format(DateTimeFormatter.ofPattern("dd MMM"))
            activity_details_cta_button_text.text = getString(R.string.booking_select_experience)
            activity_details_cta_button_text.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, buttonIcon),
                null,
                null,
                null
            )
            status?.let {
                val availabilityBanner = BookingInformationBannerFragment.newInstance(
                    activityActionType.date,
                    activityActionType.bookingInformation.duration,
                    it
                )
                updateBookingInformationBanner(availabilityBanner)
            }
            // Needed because status?.let yields a nullable value, which would otherwise become
            // this branch's result.
            Unit
        }
        is CallableActivity -> {
            activity_details_action_bar.visibility = View.VISIBLE
            activity_details_action_bar_loading.visibility = View.GONE
            activity_details_action_bar_stay.visibility = View.GONE
            activity_details_action_bar_nonstay.visibility = View.VISIBLE
            activity_details_action_bar_magazine.visibility = View.GONE

            activity_details_partner_phone.text = activityActionType.phoneNumber
        }
        is SchedulableActivity -> {
            activity_details_action_bar.visibility = View.VISIBLE
            activity_details_action_bar_loading.visibility = View.GONE
            activity_details_action_bar_stay.visibility = View.VISIBLE
            activity_details_action_bar_nonstay.visibility = View.GONE
            activity_details_action_bar_magazine.visibility = View.GONE

            // INVISIBLE rather than GONE keeps the bar the same height as in the bookable state.
            // Calling the banner update with no argument removes any previous availability banner.
            activity_details_selected_date_container.visibility = View.INVISIBLE
            activity_details_cta_button_text.text = getString(R.string.booking_availability_button)
            activity_details_cta_button_text.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                null,
                null
            )
            updateBookingInformationBanner()
        }
        is SubscribableMagazine -> {
            activity_details_action_bar.visibility = View.VISIBLE
            activity_details_action_bar_loading.visibility = View.GONE
            activity_details_action_bar_stay.visibility = View.GONE
            activity_details_action_bar_nonstay.visibility = View.GONE
            activity_details_action_bar_magazine.visibility = View.VISIBLE
        }
        else -> {
            activity_details_action_bar.visibility = View.GONE
        }
    }

    /**
     * Exact equality with the (0.0, 0.0) sentinel; any other point, however close, counts as
     * valid.
     */
    private fun LatLng.areCoordinatesValid(): Boolean = this != invalidLocation

    /**
     * Only stores the map reference; drawing happens in updateMap when the model emits.
     */
    private fun setupMap(googleMap: GoogleMap?) {
        this.googleMap = googleMap
    }

    /**
     * When gestures are off, the map acts as a static preview, and updateMap turns taps into
     * navigation instead.
     */
    fun updateTouchEnabledOnMap(googleMap: GoogleMap, mapTouchEnabled: Boolean) {
        googleMap.let {
            it.uiSettings.setAllGesturesEnabled(mapTouchEnabled)
        }
    }

    /**
     * Places a pin with the activity name at its coordinates and moves the camera there at the
     * requested zoom. A sentinel position leaves the map as it is.
     */
    fun updateMap(
        googleMap: GoogleMap,
        activity: Activity,
        mapTouchEnabled: Boolean,
        zoomLevel: Float
    ) {
        val bitmap: BitmapDescriptor
        bitmap = Utils.getBitmapDescriptor(
            applicationContext,
            R.drawable.ic_location_pin
        )

        val latLng = activity.getActivityMapCoordinates()
        googleMap.let {
            if (activity != null && latLng.areCoordinatesValid()) {
                it.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .icon(bitmap)
                        .title(activity.name)
                )
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))

                // In preview mode, tapping the marker or the map opens the full-screen map. The
                // marker listener returns true, which marks the click as handled so the default
                // marker behaviour does not run.
                if (!mapTouchEnabled) {
                    googleMap.setOnMarkerClickListener {
                        model.navigateToFullScreenMap(
                            activity.id,
                            activity.name,
                            activity.partner
                        )
                        true
                    }
                    googleMap.setOnMapClickListener {
                        model.navigateToFullScreenMap(
                            activity.id,
                            activity.name,
                            activity.partner
                        )
                    }
                }
            }
        }
    }

    /**
     * The call button is disabled while a call is in progress.
     */
    private fun updateCallButton(onCall: Boolean) {
        activity_details_call_partner_button.isEnabled = !onCall
    }

    /**
     * After an error dialog, the screen closes only if no activity was ever loaded; with an
     * activity already shown, the user stays on it.
     */
    override fun yesButtonListener() {
        if (model.activityLiveData.value == null) {
            onBackPressed()
        }
    }

    /**
     * Dismissing the banner replaces it with an empty fragment.
     */
    override fun onBookingInformationDismiss() {
        updateBookingInformationBanner()
    }

    /**
     * The banner container always holds a fragment: the given banner or an empty one. Replacing it
     * each time keeps it to one banner and plays the slide animations.
     */
    private fun updateBookingInformationBanner(banner: BookingInformationBannerFragment? = null) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_up,
                R.anim.slide_out, R.anim.slide_up, R.anim.slide_out
            )
            .replace(activity_details_booking_info_banner.id, banner ?: Fragment())
            .commit()
    }

    private fun presentDatePicker(arrivalDate: LocalDate? = null, information: BookingInformation) {
        val activity: Activity? = model.activityLiveData.value
        displayDatePickerFragment(activity?.name, arrivalDate, information)
    }

    /**
     * An existing picker is found again by its tag, so a repeated request does not stack a second
     * one. The add goes on the back stack so that back or popBackStack removes it.
     */
    private fun displayDatePickerFragment(
        title: String?,
        date: LocalDate?,
        information: BookingInformation
    ) {
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(
            DATE_PICKER_FRAGMENT_TAG
        )

        if (fragment == null) {
            fragment = DatePickerFragment.newInstance(title, date, information)
        }

        if (!fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_up,
                    R.anim.slide_out, R.anim.slide_up, R.anim.slide_out
                )
                .add(activity_details_date_picker_container.id, fragment, DATE_PICKER_FRAGMENT_TAG)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * The model receives the date, which may be null, before the picker is popped off the back
     * stack.
     */
    override fun onDateSelection(date: LocalDate?) {
        model.updateDate(date)
        supportFragmentManager.popBackStack()
    }

    /**
     * The in-progress booking choice is saved every time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        model.saveCurrentActivityBooking()
    }

    /**
     * Only a successful web view result with the matching request code is handled. The close cause
     * is read from the result extra and may be null if the data or extra is missing; the model
     * receives it either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == WEBVIEW_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            val closeCause = data
                ?.getParcelableExtra<WebviewResult>("com.norvino.smartboxbeneficiary.views.fragments.WebviewActivity.WEBVIEW_RESULT_EXTRA")
                ?.closeCause
            model.webviewCloseCause(closeCause)
        }
    }

    /**
     * This does not close the screen. Leaving happens only when the behaviour factory receives
     * GoBackOneScreen and calls the superclass version.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    /**
     * The handler returns true for the screen events it handles itself: opening the web view for a
     * result, and going back one screen. Other events return false and are left to the factory's
     * default handling.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return ConnectivityBehaviourFactory(
            this,
            {
                when (it) {
                    is ScreenEvent.GoToWebviewScreen -> {
                        OpenWebViewActivityCommand(this, it.endpointConfig, it.screenName)
                            .navigate(WEBVIEW_REQUEST_CODE)
                        true
                    }
                    is ScreenEvent.GoBackOneScreen -> {
                        super.onBackPressed()
                        true
                    }
                    else -> false
                }
            }
        )
    }

    /**
     * The model is built from the launch intent's extras: the activity id, an optional booking
     * date, and whether the screen was opened from favourites. The provider keeps the same model
     * across configuration changes, so the factory lambda runs only when no model exists yet.
     */
    override fun createViewModel(): ActivityDetailViewModel {
        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_ID_KEY)
        val bookingDate: LocalDate? =
            intent.getNullableLocalDateExtra(BOOKING_DATE_KEY)
        val isFromFavourites: Boolean = intent.getBooleanExtra(IS_FROM_FAVOURITES, false)
        return ViewModelProviders.of(this, BaseViewModelFactory {
            ActivityDetailViewModel(
                application,
                fullActivityId,
                bookingDate,
                isFromFavourites
            )
        }).get(ActivityDetailViewModel::class.java)
    }

    /**
     * Exists only after the options menu is created; before that, animateHeart and handleErrors
     * have no effect.
     */
    private var favouriteActionView: ImageButton? = null
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_activity_details, menu)
        val item: MenuItem? = menu?.findItem(R.id.action_favourite_activity_details)
        // The favourite item shows only when the remote flag is on and retail mode is not true; a
        // null retail value counts as not retail.
        item?.isVisible =
            FirebaseRemoteConfiguration.isFavouriteFeatureEnabled && model.isInRetailMode.value != true
        favouriteActionView = item?.actionView?.findViewById(R.id.menu_fav_button_iv_favourite)
        this.favouriteActionView?.let {
            TooltipCompat.setTooltipText(
                it,
                item?.title
            )
        }

        // Toolbar item clicks and favourite button clicks are merged into one stream of item ids.
        // A favourite click flips the heart at once, then reports the item's id; the model and
        // handleErrors can later set the real state.
        model.bindMenuClicks(
            Observable
                .merge(
                    activity_details_toolbar.itemClicksThrottle().map { it.itemId },
                    this.favouriteActionView?.clicksThrottle()?.map {
                        this.favouriteActionView?.isActivated = !(this.favouriteActionView?.isActivated ?: false)
                        item?.itemId
                    }
                )
        )
        return true
    }

    /**
     * Sets the heart to the favourite state reported by the model.
     */
    private fun animateHeart(fill: Boolean) {
        this.favouriteActionView?.isActivated = fill
    }

    /**
     * A snackbar is built for every non-null error, but only add and remove failures show it. A
     * network failure dispatches the no-network action instead. In all three cases, a known
     * isFavourite value resets the heart after the earlier optimistic flip.
     */
    private fun handleErrors(error: FavouriteError?) {
        Log.d(TAG, "Handling favourite error: $error")
        error?.let { error ->
            CustomSnackbar.make(
                findViewById<View>(android.R.id.content) as ViewGroup,
                0,
                R.layout.snackbar_favourites_error_layout
            ).apply {
                when (error) {
                    is FavouriteError.RemoveError -> {
                        error.isFavourite?.also {
                            favouriteActionView?.isActivated = it
                        }
                        setPrimaryText(
                            getString(R.string.favourites_error_bar_remove_message),
                            R.id.snackbar_favourites_error_text
                        )
                        show()
                    }
                    is FavouriteError.AddError -> {
                        error.isFavourite?.also {
                            favouriteActionView?.isActivated = it
                        }
                        setPrimaryText(
                            getString(R.string.favourites_error_bar_add_message),
                            R.id.snackbar_favourites_error_text
                        )
                        show()
                    }
                    is FavouriteError.NetworkError -> {
                        error.isFavourite?.also {
                            favouriteActionView?.isActivated = it
                        }
                        mainStore.dispatch(BoxesActions.NoNetworkAction)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The extra keys are used by callers to build the launch intent read in createViewModel.
     * WEBVIEW_REQUEST_CODE links the web view launch to the check in onActivityResult.
     */
    companion object {
        const val WEBVIEW_REQUEST_CODE: Int = 2000
        const val FULL_ACTIVITY_ID_KEY =
            "ActivityDetailActivity.fullActivityId"
        const val BOOKING_DATE_KEY =
            "ActivityDetailActivity.bookingDate"
        const val IS_FROM_FAVOURITES =
            "ActivityDetailActivity.isFromFavourites"
        private const val TAG = "ActivityDetailActivity"
        /**
         * Includes TAG, so the picker's tag is specific to this screen's fragment manager.
         */
        private const val DATE_PICKER_FRAGMENT_TAG =
            "$TAG.DATE_PICKER_FRAGMENT_TAG"
    }
}
