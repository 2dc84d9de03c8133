/*
 * Shows one upcoming booking. A box id is taken from the launching intent or from a deep link, and
 * the view model is built around it. Click streams are bound and the view model's live data is
 * observed. Each booking emission runs bindBooking, which shows or hides sections depending on
 * whether the partner has coordinates, a phone number or an address. It draws the partner location
 * by laying out an off-screen lite-mode MapView and copying a snapshot into an image. Navigation
 * events come back through the behaviour factory, and the cancellation webview's result returns
 * through onActivityResult into the view model.
 */
package com.norvino.smartboxbeneficiary.views.upcoming.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.card.MaterialCardView
import com.rd.PageIndicatorView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.coordinates
import com.norvino.smartboxbeneficiary.extensions.models.formattedStartToEndDates
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedEndDate
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedStartDate
import com.norvino.smartboxbeneficiary.extensions.models.getFormattedPhoneNumber
import com.norvino.smartboxbeneficiary.extensions.models.getFullAddress
import com.norvino.smartboxbeneficiary.extensions.views.Style
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarBackButton
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxPassCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenCancellationPolicyCommand
import com.norvino.smartboxbeneficiary.state.states.BoxBookingDetails
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.RoundedBitmapDrawableUtility
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.activitydetails.adapters.ActivityImageAdapter
import com.norvino.smartboxbeneficiary.views.base.StatusBadgeView
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.utils.ExperienceComponentFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.upcoming.viewmodels.UpcomingExperienceDetailViewModel
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewResult

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class UpcomingExperienceDetailActivity : BaseNorvinoBehaviourActivity<UpcomingExperienceDetailViewModel>() {

    /**
     * The box id comes from the BOX_ID_KEY extra. When that extra is absent, a BoxUpcoming deep
     * link supplies its voucher code, and any other deep link yields an empty id.
     */
    override fun createViewModel(): UpcomingExperienceDetailViewModel {
        val boxId = intent.getStringExtra(BOX_ID_KEY) ?: DeepLinkInfo.getDeepLinkInfo(intent).let {
            if (it is DeepLinkInfo.BoxUpcoming) it.voucherCode else ""
        }
        // The factory lambda only runs when this activity's store holds no instance yet, so after
        // a configuration change the existing view model is returned and the id is not applied
        // again.
        return ViewModelProviders.of(this, BaseViewModelFactory {
            UpcomingExperienceDetailViewModel(application, boxId)
        }).get(UpcomingExperienceDetailViewModel::class.java)
    }

    /**
     * Assigned at the end of onCreate. It is safe for observer callbacks to use it because
     * LiveData only delivers to observers once the lifecycle reaches STARTED, which is after
     * onCreate returns.
     */
    private lateinit var mapView: MapView

    //region activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initClickListeners()
        initObservables()
        // Restores the map's own state from the nested bundle that onSaveInstanceState writes
        // under the same key.
        val mapViewBundle = savedInstanceState?.getBundle(MAP_VIEW_BUNDLE_KEY)
        // Lite mode renders a static map, which is all the snapshot needs; the compass and map
        // toolbar are turned off.
        val googleMapOptions = GoogleMapOptions()
                .compassEnabled(false)
                .mapToolbarEnabled(false)
                .liteMode(true)

        // The view is created in code and never added to the layout, so bindBooking sizes it by
        // hand. This class forwards only onCreate and onSaveInstanceState to it.
        mapView = MapView(this, googleMapOptions)
        mapView.onCreate(mapViewBundle)
    }
    //endregion

    //region layout
    private fun initLayout() {
        // The layout must be inflated first, because every later init step and every observer
        // looks views up by id.
        setContentView(R.layout.activity_upcoming_experience_detail)
        initToolbar()
        initScrollables()
    }

    private fun initScrollables() {
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(findViewById(R.id.upcoming_experience_detail_parent_layout)))
        // On each touch-down, focus moves to the focusHolder view. Returning false leaves the
        // event to the scroll view, so scrolling and the bounce effect still work.
        findViewById<ScrollView>(R.id.upcoming_experience_detail_parent_layout).setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> findViewById<View>(R.id.focusHolder).requestFocus()
            }
            false
        }
    }

    private fun initToolbar() {
        // An empty title keeps the toolbar free of text once it becomes the support action bar.
        title = ""
        setSupportActionBar(findViewById(R.id.upcoming_experience_detail_toolbar))
        supportActionBar?.let { it.setupToolbarBackButton(Style.LIGHT) }
    }
    //endregion

    //region click listeners
    private fun initClickListeners() {
        // The six throttled streams are passed by position: directions, call partner, pass,
        // cancellation action, cancellation policy text and cancellation action policy button.
        // Reordering them here would change which view model reaction each view triggers.
        model.bindClicks(
                findViewById<Button>(R.id.upcoming_experience_detail_directions_button).clicksThrottle(),
                findViewById<Button>(R.id.upcoming_experience_detail_call_partner_button).clicksThrottle(),
                findViewById<FrameLayout>(R.id.upcoming_experience_detail_pass_button).clicksThrottle(),
                findViewById<ConstraintLayout>(R.id.upcoming_experience_detail_cancellation_action_button).clicksThrottle(),
                findViewById<TextView>(R.id.upcoming_experience_detail_cancellation_policy_button).clicksThrottle(),
                findViewById<Button>(R.id.upcoming_experience_detail_cancellation_action_policy_button).clicksThrottle()
        )
    }
    //endregion

    //region observation
    //observe livedata
    private fun initObservables() {
        // A null booking is ignored, so the screen keeps whatever was bound last.
        model.bookingLive.observe(this, Observer { experience ->
            Log.v(TAG, "initObservables observe experience $experience")
            experience?.let { bindBooking(it) }
        })
        // Null counts as not cancellable. When the value is true, the cancel action is shown and
        // the cancelable group is hidden; when it is false or null, the reverse.
        model.isCancellableLive.observe(this, Observer { isCancellable ->
            Log.v(TAG, "initObservables observe isCancellable $isCancellable")
            setVisibilityOrGone(findViewById<ConstraintLayout>(R.id.upcoming_experience_detail_cancellation_action_button), isCancellable == true)
            setVisibilityOrGone(findViewById<Group>(R.id.upcoming_experience_detail_cancelable_group), isCancellable != true)
        })
        // The empty observer only keeps the analytics live data observed while the screen is
        // started.
        model.analyticEventsLive.observe(this, Observer { })
        // A null connectivity value leaves the directions button as it was.
        model.connectivityStateLive.observe(this, Observer { hasConnection ->
            hasConnection?.let {
                findViewById<Button>(R.id.upcoming_experience_detail_directions_button).setEnabled(it)
            }
        })
    }

    /**
     * Safe to call repeatedly: each section is reset before it is filled, so a later emission
     * replaces an earlier one.
     */
    @SuppressLint("SetTextI18n")
    private fun bindBooking(booking: BoxBookingDetails) {
        val details = booking.experienceDetails
        if (details != null) {
            // With coordinates but no phone number, the horizontal separator and the directions
            // group show, while the vertical separator and the phone group hide. The vertical
            // separator needs both coordinates and a phone number.
            if (details.partner.coordinates != null || !details.partner.phoneNumber.isNullOrBlank()) {
                setVisibilityOrGone(findViewById<View>(R.id.upcoming_experience_detail_actions_separator), true)
            } else {
                setVisibilityOrGone(findViewById<View>(R.id.upcoming_experience_detail_actions_separator), false)
            }
            if (details.partner.coordinates != null && !details.partner.phoneNumber.isNullOrBlank()) {
                setVisibilityOrGone(findViewById<View>(R.id.upcoming_experience_detail_actions_vertical_separator), true)
            } else {
                setVisibilityOrGone(findViewById<View>(R.id.upcoming_experience_detail_actions_vertical_separator), false)
            }
            setVisibilityOrGone(findViewById(R.id.upcoming_experience_detail_phone_group), !details.partner.phoneNumber.isNullOrBlank())
            setVisibilityOrGone(findViewById(R.id.upcoming_experience_detail_directions_group), details.partner.coordinates != null)
            // When images is null, the pager keeps whatever adapter it already had.
            details.images?.let {
                findViewById<ViewPager>(R.id.upcoming_experience_detail_images_pager).adapter = ActivityImageAdapter(this, it)
                findViewById<PageIndicatorView>(R.id.upcoming_experience_detail_page_indicator).setViewPager(findViewById(R.id.upcoming_experience_detail_images_pager))
            }
            findViewById<TextView>(R.id.upcoming_experience_detail_guests_value).text = details.peopleNumber
            findViewById<TextView>(R.id.upcoming_experience_detail_name).text = details.name
            val address = details.partner.getFullAddress()
            setVisibilityOrGone(findViewById<Group>(R.id.upcoming_experience_detail_address_group), address.isNotEmpty())
            if (address.isNotEmpty()) {
                findViewById<TextView>(R.id.upcoming_experience_detail_address_value).text = address
            }
            // This separator shows when there is either an address or a phone number to separate.
            setVisibilityOrGone(findViewById<View>(R.id.upcoming_experience_detail_address_separator),
                    address.isNotEmpty() || !details.partner.phoneNumber.isNullOrBlank())
            if (!details.partner.phoneNumber.isNullOrBlank()) {
                findViewById<TextView>(R.id.upcoming_experience_detail_phone_value).text = details.partner.getFormattedPhoneNumber()
            }
            // Clearing first stops components from piling up when a new booking is bound.
            findViewById<LinearLayout>(R.id.upcoming_experience_detail_components).removeAllViews()
            details.components.forEach {
                findViewById<LinearLayout>(R.id.upcoming_experience_detail_components)
                        .addView(ExperienceComponentFactory.createAllTypesForActivity(
                                layoutInflater,
                                findViewById<LinearLayout>(R.id.upcoming_experience_detail_components),
                                it,
                                R.layout.rv_experience_component))
            }

            // Hidden up front so that a booking without coordinates also hides a map left from an
            // earlier booking.
            findViewById<ImageView>(R.id.upcoming_experience_detail_map).visibility = View.GONE

            // Because the MapView is detached, it is measured and laid out at the image's current
            // size before the camera moves. If the image has not been laid out yet, that size is 0
            // by 0. The snapshot is taken only after the map reports it has loaded, then drawn
            // into the image as a rounded drawable.
            details.partner.coordinates?.let { coordinates ->
                mapView.getMapAsync { googleMap ->
                    val imageWidth = findViewById<ImageView>(R.id.upcoming_experience_detail_map).width
                    val imageHeight = findViewById<ImageView>(R.id.upcoming_experience_detail_map).height
                    mapView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.EXACTLY))
                    mapView.layout(0, 0, imageWidth, imageHeight)
                    updateMap(googleMap, coordinates)
                    googleMap.setOnMapLoadedCallback {
                        googleMap.snapshot { bmp ->
                            findViewById<ImageView>(R.id.upcoming_experience_detail_map).apply {
                                setImageDrawable(RoundedBitmapDrawableUtility.createRoundedBitmapDrawable(
                                        this@UpcomingExperienceDetailActivity,
                                        bmp!!,
                                        5,
                                        1,
                                        R.color.colorNeutralMinus4))
                            }
                        }
                    }

                }
                // The image becomes visible at once; its bitmap arrives later, when the snapshot
                // callback runs.
                findViewById<ImageView>(R.id.upcoming_experience_detail_map).visibility = View.VISIBLE

                // Touching the map image asks the view model for the full-screen map, passing the
                // experience name and partner.
                findViewById<ImageView>(R.id.upcoming_experience_detail_map).bindThrottledTouch {
                    model.navigateToFullScreenMap(
                            name = details.name,
                            partner = details.partner
                    )
                }
            }
        }
        // Start with a single check-in column: the checkout group is hidden and the guideline sits
        // at 0.5. If there is an end date, the guideline moves to 0.27 and the checkout date and
        // year are shown.
        findViewById<TextView>(R.id.upcoming_experience_detail_date).text = booking.formattedStartToEndDates(this)
        findViewById<TextView>(R.id.upcoming_experience_detail_checkin_date).text = booking.getFormattedStartDate().capitalize()
        findViewById<TextView>(R.id.upcoming_experience_detail_checkin_year).text = booking.startDate.year.toString()
        findViewById<Group>(R.id.upcoming_experience_detail_checkout_group).visibility = View.GONE
        findViewById<Guideline>(R.id.upcoming_experience_detail_checkin_guideline).setGuidelinePercent(CHECKIN_SOLO_POSITION)
        booking.endDate?.let { endDate ->
            findViewById<Guideline>(R.id.upcoming_experience_detail_checkin_guideline).setGuidelinePercent(CHECKIN_DEFAULT_POSITION)
            findViewById<Group>(R.id.upcoming_experience_detail_checkout_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.upcoming_experience_detail_checkout_date).text = booking.getFormattedEndDate()?.capitalize()
            findViewById<TextView>(R.id.upcoming_experience_detail_checkout_year).text = endDate.year.toString()
        }
        // The pending-reservation card is shown only for PENDING bookings.
        setVisibilityOrGone(findViewById<MaterialCardView>(R.id.upcoming_experience_detail_pending_reservation_card),
                booking.status == BoxBookingDetails.Status.PENDING)
        findViewById<StatusBadgeView>(R.id.upcoming_experience_detail_status_badge).setupView(booking)
    }

    /**
     * Only the cancellation request code is handled here; any other request goes to super. A
     * non-OK result for the cancellation request is dropped without reaching super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v(TAG, "onActivityResult requestCode $requestCode resultCode $resultCode data $data")
        when (requestCode) {
            CANCELLATION_RESULT_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    // When data or the extra is missing, the view model receives a null close
                    // cause.
                    val cancellationResult: WebviewResult? = data?.getParcelableExtra("com.norvino.smartboxbeneficiary.views.fragments.WebviewActivity.WEBVIEW_RESULT_EXTRA")
                    model.webviewCloseCause(cancellationResult?.closeCause)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
    //endregion

    //region map
    fun updateMap(googleMap: GoogleMap, coordinates: LatLng) {
        // Clearing before adding the marker leaves exactly one pin. The camera centres on it at
        // zoom level 8.
        val icon = Utils.getBitmapDescriptor(applicationContext, R.drawable.ic_location_pin)
        googleMap.clear()
        googleMap.addMarker(MarkerOptions().position(coordinates).icon(icon))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, MAP_ZOOM))

    }

    /**
     * Reuses any bundle already stored under the key, or creates and stores a new one, and lets
     * the map write its state into it so that onCreate can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        var mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        mapView.onSaveInstanceState(mapViewBundle)
    }
    //endregion

    //region menu backPressed
    override fun onBackPressed() {
        // Back is handed to the view model; the screen closes only when it emits GoBackOneScreen.
        model.backPressed()
    }
    //endregion

    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) {
        // Returns true for the four events handled here and false for any other event.
        var isHandled = true
        when (it) {
            is ScreenEvent.GoToWebviewScreen -> OpenWebViewActivityCommand(this, it.endpointConfig, it.screenName)
                    .navigate(CANCELLATION_RESULT_REQUEST)
            is ScreenEvent.GoToBoxPassScreen -> OpenBoxPassCommand(this, it.boxId).navigate()
            is ScreenEvent.GoToCancellationPolicyScreen -> OpenCancellationPolicyCommand(this).navigate()
            is ScreenEvent.GoBackOneScreen -> {
                // The result is set only when the event carries a bundle.
                // overridePendingTransition is called right after finish so the custom animations
                // apply to this exit.
                if (it.bundle != null) setResult(Activity.RESULT_OK, convertToIntent(it.bundle))
                finish()
                overridePendingTransition(it.enterAnimation, it.exitAnimation)
            }
            else -> isHandled = false
        }
        return@ConnectivityBehaviourFactory isHandled
    }

    /**
     * Only a String becomes the BOX_ID_EXTRA; any other value, null included, yields an intent
     * with no extras.
     */
    private fun convertToIntent(bundle: Any?): Intent {
        return Intent().apply {
            if (bundle is String) {
                putExtra("BOX_ID_EXTRA", bundle)
            }
        }
    }

    companion object {
        const val BOX_ID_KEY: String = "UpcomingExperienceDetailActivity.boxId"
        /**
         * Guideline fraction for check-in when a checkout column is also shown.
         */
        private const val CHECKIN_DEFAULT_POSITION: Float = 0.27f
        /**
         * Guideline fraction for check-in when no end date exists.
         */
        private const val CHECKIN_SOLO_POSITION: Float = 0.5f
        private const val MAP_VIEW_BUNDLE_KEY: String = "MapViewBundleKey"
        private const val MAP_ZOOM: Float = 8f
        /**
         * Links the webview launch in the behaviour factory to the branch in onActivityResult.
         */
        private const val CANCELLATION_RESULT_REQUEST: Int = 1000

        private const val TAG: String = "UpcomingExperienceDetailActivity"

    }
}
