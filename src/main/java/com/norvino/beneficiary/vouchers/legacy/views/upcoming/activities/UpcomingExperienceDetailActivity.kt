/*
 * Shows the details of one upcoming booked experience: dates, guests, address, call and directions
 * actions, included components, supplemental charges, restrictions and a static map image.
 * onCreate inflates the layout, hands click streams to the view model, registers LiveData
 * observers and builds an off-screen lite-mode MapView. The view model is keyed by the voucher id
 * extra, and each bookingWithLocale emission runs bindBookingDetails, which rebinds every section,
 * so each binder sets both the shown and the hidden state. Navigation and closing come back from
 * the view model as UiEvents handled in createUiEventHandler.
 */
package com.norvino.beneficiary.vouchers.legacy.views.upcoming.activities

import android.animation.LayoutTransition
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.card.MaterialCardView
import com.rd.PageIndicatorView
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.hide
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.common_ui.utils.show
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.getFullAddress
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.BoxBookingDetails
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Experience
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalRestrictions
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.StatusBadgeView
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import cp.BackPressHandler
import cp.DefaultBackPressHandler
import es.UpcomingExperienceDetailViewModel
import gp.map
import gs.ItemImagePagerAdapter
import gs.RestrictionsAdapter
import ko.PartnerMapUtils
import lh.HtmlUtils
import no.ToolbarStyler
import no.ToolbarTheme
import op.UiEvent
import org.threeten.bp.format.DateTimeFormatter
import po.PassNavigation
import po.WebPageNavigation
import pp.BookingFormatter
import pp.ExperienceComponentInflater
import qp.BaseViewModelFactory
import sm.ColorRes
import sm.DrawableRes
import sm.IdRes
import sm.LayoutIds
import sm.StringRes
import sy.m_2
import tk.PlaceholderUtils
import vo.MapIconProvider
import vo.MapMarkerFactory
import java.util.Locale

class UpcomingExperienceDetailActivity : BaseNorvinoBehaviourActivity<UpcomingExperienceDetailViewModel>() {
    /**
     * Created in onCreate rather than inflated. It is read only from observer callbacks, which run
     * after onCreate returns, so the lateinit is set by then.
     */
    private lateinit var mapView: MapView

    /**
     * Tracks the restrictions "more/less" toggle. It is read and flipped by
     * setupRestrictionsToggle and reset to collapsed when an overflowing restriction list is
     * bound.
     */
    private var restrictionsExpanded = false
    /**
     * Tracks whether the supplemental charge details text is expanded. Only the click listener in
     * setupSupplementalToggle flips it.
     */
    private var supplementalChargesExpanded = false

    /**
     * Shared by three places: setupRestrictionsRecycler attaches it, bindRestrictions fills it,
     * and the toggle switches its expanded state.
     */
    private val restrictionsAdapter = RestrictionsAdapter()

    /**
     * Runs on every non-null booking emission. bindActions sets up the image pager and the phone
     * and directions groups before the text sections are bound, and the map is bound last.
     */
    private fun bindBookingDetails(booking: BoxBookingDetails, locale: Locale) {
        bindActions(booking)
        bindDates(booking, locale)
        bindPartnerDetails(booking)
        bindFreeCancellation(booking, locale)
        bindComponents(booking.experiences)
        bindSupplementalCharges(booking.partner?.supplementalCharges)
        bindRestrictions(booking.restrictions)
        bindMap(booking)
    }

    private fun bindPartnerDetails(booking: BoxBookingDetails) {
        findViewById<TextView>(IdRes.upcoming_experience_detail_guests_value).text = booking.guests
        findViewById<TextView>(IdRes.upcoming_experience_detail_name).text = booking.name
        val partner = booking.partner
        // Called on the nullable partner, so a booking with no partner still yields a string. Only
        // its emptiness decides whether the address group is shown.
        val formattedAddress = partner.getFullAddress()

        findViewById<Group>(IdRes.upcoming_experience_detail_address_group).setVisible(
            formattedAddress.isNotEmpty()
        )
        if (formattedAddress.isNotEmpty()) {
            findViewById<TextView>(IdRes.upcoming_experience_detail_address_value).text = formattedAddress
        }

        // The separator stays visible if either the address or the phone exists. For example, no
        // address but a phone number still shows it.
        findViewById<View>(IdRes.upcoming_experience_detail_address_separator).setVisible(
            formattedAddress.isNotEmpty() || !partner?.phone.isNullOrBlank()
        )

        // The phone text is written only when a number exists. Its group's visibility is set
        // separately in bindActions.
        if (!partner?.phone.isNullOrBlank()) {
            findViewById<TextView>(IdRes.upcoming_experience_detail_phone_value).text =
                partner?.let { viewModel.formatPhone(it) }
        }
    }

    private fun bindDates(booking: BoxBookingDetails, locale: Locale) {
        findViewById<TextView>(IdRes.upcoming_experience_detail_date).text = BookingFormatter.formatDate(
            booking,
            context = this,
            locale = locale
        )
        findViewById<TextView>(IdRes.upcoming_experience_detail_checkin_date).text =
            m_2.o(
                BookingFormatter.formatCheckInDate(booking, locale)
            )
        findViewById<TextView>(IdRes.upcoming_experience_detail_checkin_year).text =
            booking.checkInDate.year.toString()

        // Setup dates
        findViewById<Group>(IdRes.upcoming_experience_detail_checkout_group).visibility =
            View.GONE
        // Resets the layout to the single-date form first, because the same views are rebound when
        // a new booking arrives. Without the reset, an earlier booking's checkout column would
        // stay on screen.
        findViewById<Guideline>(IdRes.upcoming_experience_detail_checkin_guideline)
            .setGuidelinePercent(0.5f)
        // With a checkout date, the check-in column narrows to 27% of the width and the checkout
        // group fills the rest. Without one, check-in keeps 50% and the checkout group stays gone.
        booking.checkOutDate?.let { checkout ->
            findViewById<Guideline>(IdRes.upcoming_experience_detail_checkin_guideline)
                .setGuidelinePercent(0.27f)
            findViewById<Group>(IdRes.upcoming_experience_detail_checkout_group).visibility =
                View.VISIBLE
            findViewById<TextView>(IdRes.upcoming_experience_detail_checkout_date).text =
                BookingFormatter.formatCheckOutDate(
                    booking,
                    locale
                )?.let { m_2.o(it) }
            findViewById<TextView>(IdRes.upcoming_experience_detail_checkout_year).text =
                checkout.year.toString()
        }

        // The pending reservation card is shown only for PENDING bookings and hidden for every
        // other status.
        findViewById<MaterialCardView>(IdRes.upcoming_experience_detail_pending_reservation_card).setVisible(booking.status == BoxBookingDetails.BookingStatus.PENDING)
        findViewById<StatusBadgeView>(IdRes.upcoming_experience_detail_status_badge).setupView(booking)
    }

    private fun bindFreeCancellation(booking: BoxBookingDetails, locale: Locale) {
        val freeCancellationDate = booking.freeCancellationDate
        // Both conditions are needed: a booking flagged free-cancellable but with no date hides
        // the message, the same as a non-cancellable booking.
        if (booking.isFreeCancellable && freeCancellationDate != null) {
            // Day plus abbreviated month in the booking's locale. For example, 5 March in an
            // English locale formats as "05 Mar".
            val formatter = DateTimeFormatter.ofPattern("dd MMM", locale)
            val bookingDate = freeCancellationDate.format(formatter)

            val messageWithPlaceholders =
                getString(StringRes.free_cancelling_message)
            // The formatted date replaces the "booking_date" placeholder before the string is
            // parsed as HTML, so the date ends up inside the string's markup.
            val message =
                HtmlUtils.fromHtml(
                    PlaceholderUtils.replacePlaceholder(
                        messageWithPlaceholders,
                        "booking_date",
                        bookingDate
                    )
                )

            findViewById<TextView>(IdRes.upcoming_experience_detail_free_cancellation).text =
                message
            findViewById<TextView>(IdRes.upcoming_experience_detail_free_cancellation).show()
        } else {
            findViewById<TextView>(IdRes.upcoming_experience_detail_free_cancellation).hide()
        }
    }

    private fun bindMap(booking: BoxBookingDetails) {
        // The map image starts hidden and is shown only when the partner yields coordinates. This
        // is also what lets map clicks through in setupClicks.
        findViewById<ImageView>(IdRes.upcoming_experience_detail_map).visibility = View.GONE
        booking.partner?.let { partner ->
            val coordinates = PartnerMapUtils.toLatLng(partner)
            if (coordinates != null) {
                // Rendering is asynchronous. The image becomes visible right away and receives the
                // snapshot drawable later, in applySnapshot.
                mapView.getMapAsync { setupMap(this, coordinates, it) }
                findViewById<ImageView>(IdRes.upcoming_experience_detail_map).visibility =
                    View.VISIBLE
            }
        }
    }

    // The map view is never attached: it is laid out off-screen at the image's size and its snapshot is shown instead.
    private fun setupMap(
        activity: UpcomingExperienceDetailActivity,
        coordinates: LatLng,
        googleMap: GoogleMap
    ) {
        val width = activity.findViewById<ImageView>(IdRes.upcoming_experience_detail_map).width
        val height = activity.findViewById<ImageView>(IdRes.upcoming_experience_detail_map).height

        // The MapView is not in the view hierarchy, so nothing else measures it. Exact specs at
        // the image's current pixel size give the map the same dimensions as the image it will
        // fill.
        activity.mapView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        activity.mapView.layout(0, 0, width, height)

        activity.addMapMarker(googleMap, coordinates)

        // The snapshot waits for the loaded callback so that it is taken after the map has
        // finished rendering.
        googleMap.setOnMapLoadedCallback {
            requestSnapshot(googleMap, activity)
        }
    }

    private fun requestSnapshot(
        googleMap: GoogleMap,
        activity: UpcomingExperienceDetailActivity
    ) {
        // The snapshot callback can deliver a null bitmap, which applySnapshot tolerates.
        googleMap.snapshot { applySnapshot(activity, it) }
    }

    private fun applySnapshot(activity: UpcomingExperienceDetailActivity, snapshot: Bitmap?) {
        // A null snapshot leaves the image view's current drawable unchanged.
        if (snapshot != null) {
            // Wraps the bitmap in a drawable with a stroke in the neutral color, using the two
            // stroke widths given here.
            val drawable = MapMarkerFactory.createSnapshotDrawable(
                context = activity,
                snapshot = snapshot,
                strokeWidth = 5,
                strokeWidthBold = 1,
                strokeColor = ColorRes.colorNeutralMinus4
            )
            activity.findViewById<ImageView>(IdRes.upcoming_experience_detail_map)
                .setImageDrawable(drawable)
        }
    }

    private fun bindRestrictions(restrictions: LocalRestrictions?) {
        // A null restrictions object and a null mapping result both become an empty list, and an
        // empty list hides the section.
        val mapped = restrictions?.map()?.orEmpty().orEmpty()
        if (mapped.isNotEmpty()) {
            findViewById<View>(IdRes.upcoming_experience_restrictions).show()
            findViewById<View>(IdRes.upcoming_experience_restrictions_top_separator).show()

            // The toggle button appears only when there are more than three entries. For example,
            // five restrictions show the button labelled "more" with the list collapsed, while
            // three or fewer hide the button.
            val hasOverflow = mapped.size > 3
            restrictionsAdapter.setItems(mapped)
            // Each bind starts the adapter collapsed, whatever state the previous booking left it
            // in.
            restrictionsAdapter.setExpanded(false)

            if (hasOverflow) {
                // Keeps the flag in step with the collapsed adapter, so the first tap expands the
                // list.
                restrictionsExpanded = false
                findViewById<TextView>(IdRes.activity_details_restrictions_button).show()
                findViewById<TextView>(IdRes.activity_details_restrictions_button).text =
                    getString(StringRes.ALA_restrictions_more)
            } else {
                findViewById<TextView>(IdRes.activity_details_restrictions_button).hide()
            }
        } else {
            findViewById<View>(IdRes.upcoming_experience_restrictions).hide()
            findViewById<View>(IdRes.upcoming_experience_restrictions_top_separator).hide()
        }
    }

    private fun bindSupplementalCharges(details: String?) {
        // Null, empty and whitespace-only details all hide the section and its separator.
        if (!details.isNullOrBlank()) {
            if (details.isNotBlank()) {
                findViewById<View>(IdRes.upcoming_experience_supplemental_charges_top_separator).show()
                findViewById<View>(IdRes.upcoming_experience_supplemental_charges).show()
                // Fills in the intro and details text. Whether the details text is actually
                // visible is left to the toggle in setupSupplementalToggle.
                findViewById<TextView>(IdRes.activity_details_supplemental_charges_intro).text =
                    HtmlUtils.fromHtml(getString(StringRes.supplemental_charges_intro))
                findViewById<TextView>(IdRes.activity_details_supplemental_charges_details).text =
                    details
            }
        } else {
            findViewById<View>(IdRes.upcoming_experience_supplemental_charges_top_separator).hide()
            findViewById<View>(IdRes.upcoming_experience_supplemental_charges).hide()
        }
    }

    private fun bindActions(booking: BoxBookingDetails) {
        val partner = booking.partner

        // The horizontal separator needs at least one action, either a phone number or
        // coordinates. The vertical one sits between two actions, so it needs both. For example, a
        // phone but no coordinates shows the horizontal separator and the phone group only.
        findViewById<View>(IdRes.upcoming_experience_detail_actions_separator).setVisible(!partner?.phone.isNullOrBlank() || partner?.let { PartnerMapUtils.toLatLng(it) } != null)
        findViewById<View>(IdRes.upcoming_experience_detail_actions_vertical_separator).setVisible(!partner?.phone.isNullOrBlank() && partner?.let { PartnerMapUtils.toLatLng(it) } != null)
        findViewById<Group>(IdRes.upcoming_experience_detail_phone_group).setVisible(!partner?.phone.isNullOrBlank())
        findViewById<Group>(IdRes.upcoming_experience_detail_directions_group).setVisible(partner?.let { PartnerMapUtils.toLatLng(it) } != null)

        // The pager adapter is set before the indicator is bound, because the indicator is bound
        // to the pager and its adapter.
        booking.images?.let {
            findViewById<ViewPager>(IdRes.upcoming_experience_detail_images_pager).adapter =
                ItemImagePagerAdapter(this, it)
            findViewById<PageIndicatorView>(IdRes.upcoming_experience_detail_page_indicator).setViewPager(
                findViewById<ViewPager>(
                    IdRes.upcoming_experience_detail_images_pager
                )
            )
        } ?: run {
            // With no images, the adapter is removed so that a previous booking's pictures are not
            // kept.
            findViewById<ViewPager>(IdRes.upcoming_experience_detail_images_pager).adapter = null
        }
    }

    private fun bindComponents(components: List<Experience>?) {
        // The whole block runs only when the inflated layout contains the components container.
        if (findViewById<LinearLayout>(IdRes.upcoming_experience_detail_components) != null) {
            // The label and container are shown based on the whole list. Inside the loop, only
            // entries of type COMPONENT produce a row.
            val hasComponents = components.orEmpty().isNotEmpty()
            findViewById<TextView>(IdRes.upcoming_experience_detail_components_label).setVisible(
                hasComponents
            )
            findViewById<LinearLayout>(IdRes.upcoming_experience_detail_components)
                .setVisible(hasComponents)
            // The container is cleared before rows are added, so rebinding on a later emission
            // does not duplicate rows.
            findViewById<LinearLayout>(IdRes.upcoming_experience_detail_components).removeAllViews()
            if (hasComponents) {
                components.orEmpty().forEach { component ->
                    if (component.type == Experience.Type.COMPONENT) {
                        // Each row is inflated against the container as its parent, then added to
                        // it explicitly on the next step.
                        val layout = ExperienceComponentInflater.inflate(
                            inflater = layoutInflater,
                            parent = findViewById<LinearLayout>(
                                IdRes.upcoming_experience_detail_components
                            ),
                            childExperience = component,
                            layout = LayoutIds.rv_experience_component
                        )
                        findViewById<LinearLayout>(IdRes.upcoming_experience_detail_components).addView(
                            layout
                        )
                    }
                }
            }
        }
    }

    private fun initRecycler() {
        setupRestrictionsRecycler()
    }

    private fun initViews() {
        setupClicks()
        setupRestrictionsToggle()
        setupSupplementalToggle()
    }

    /**
     * Must run first in onCreate. Every other setup step looks up views in this layout.
     */
    private fun setupContent() {
        val contentView = LayoutIds.activity_upcoming_experience_detail
        setContentView(contentView)
        setupLayoutTransition()
        setupToolbar()
        setupScrollTouch()
    }

    private fun setupLayoutTransition() {
        val layoutTransition =
            findViewById<ConstraintLayout>(IdRes.upcoming_experience_constraint_layout).layoutTransition
        // Turns on CHANGING transitions, so size changes from sections being shown or hidden are
        // animated within the constraint layout.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<ConstraintLayout>(IdRes.upcoming_experience_constraint_layout).layoutTransition =
            layoutTransition
    }

    private fun bindDirectionsEnabled(activity: UpcomingExperienceDetailActivity, enabled: Boolean?) {
        // A null value leaves the views' enabled state as it was.
        if (enabled == null) return
        // Enables or disables the directions button and the three cancellation action views
        // together.
        activity.findViewById<Button>(IdRes.upcoming_experience_detail_directions_button).isEnabled =
            enabled
        activity.findViewById<ConstraintLayout>(IdRes.upcoming_experience_detail_cancellation_action_button).isEnabled =
            enabled
        activity.findViewById<TextView>(IdRes.upcoming_experience_detail_cancellation_action_label).isEnabled =
            enabled
        activity.findViewById<TextView>(IdRes.upcoming_experience_detail_cancellation_action_description).isEnabled =
            enabled
    }

    private fun observeBooking(activity: UpcomingExperienceDetailActivity, bookingWithLocale: Pair<BoxBookingDetails?, Locale>) {
        val (booking, locale) = bookingWithLocale
        Logger.debug(
            "UpcomingExperienceDetailActivity",
            "initObservables observe booking ($booking), locale ($locale)"
        )
        // A null booking is only logged, and the screen keeps whatever was bound last.
        if (booking != null) activity.bindBookingDetails(booking, locale)
    }

    private fun observeCancellable(activity: UpcomingExperienceDetailActivity, cancellable: Boolean?) {
        Logger.debug(
            "UpcomingExperienceDetailActivity",
            "initObservables observe isCancellable $cancellable"
        )
        // A null value counts as not cancellable. The action button and the cancelable group are
        // always set opposite to each other.
        val isCancellable = cancellable == true
        activity.findViewById<ConstraintLayout>(IdRes.upcoming_experience_detail_cancellation_action_button)
            .setVisible(isCancellable)
        activity.findViewById<Group>(IdRes.upcoming_experience_detail_cancelable_group)
            .setVisible(!isCancellable)
    }

    private fun setupScrollTouch() {
        // On each finger-down in the scroll view, focus moves to the focus holder view, which
        // takes it away from any focused field.
        findViewById<ScrollView>(IdRes.upcoming_experience_detail_parent_layout).setOnTouchListener { view, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                findViewById<View>(IdRes.focusHolder).requestFocus()
            }
            // Returns false so that the ScrollView still receives and handles the touch for
            // scrolling.
            false
        }
    }

    private fun setupToolbar() {
        // The title is blanked before the toolbar becomes the action bar, so the bar shows no
        // activity label.
        setTitle("")
        setSupportActionBar(findViewById<Toolbar>(IdRes.upcoming_experience_detail_toolbar))
        supportActionBar?.let {
            ToolbarStyler.applyStyle(it, ToolbarTheme.LIGHT)
        }
    }

    private fun setupClicks() {
        // All click streams are created once here and handed to the view model, which decides what
        // each click does.
        viewModel.bindClicks(
            getDirectionsClicks = findViewById<Button>(IdRes.upcoming_experience_detail_directions_button).clicks(),
            getCallClicks = findViewById<Button>(IdRes.upcoming_experience_detail_call_partner_button).clicks(),
            passClicks = findViewById<FrameLayout>(IdRes.upcoming_experience_detail_pass_button).clicks(),
            cancellationClicks = findViewById<ConstraintLayout>(IdRes.upcoming_experience_detail_cancellation_action_button).clicks(),
            cancellationPolicyClicks = findViewById<TextView>(IdRes.upcoming_experience_detail_cancellation_policy_button).clicks(),
            cancellationActionPolicyClicks = findViewById<Button>(IdRes.upcoming_experience_detail_cancellation_action_policy_button).clicks(),
            mapClicks = findViewById<ImageView>(IdRes.upcoming_experience_detail_map).clicks().filter {
                // Map taps pass only while the image is visible, that is, when the partner has
                // coordinates.
                findViewById<ImageView>(IdRes.upcoming_experience_detail_map).visibility == View.VISIBLE
            },
            onOutsideClick = {
                currentFocus?.clearFocus()
            }
        )
    }

    private fun setupRestrictionsRecycler() {
        findViewById<RecyclerView>(IdRes.activity_activity_details_restrictions_recycler_view).apply {
            // Change animations are turned off, so toggling the adapter's expanded state does not
            // run item change animations.
            itemAnimator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
            adapter = restrictionsAdapter
        }
    }

    private fun setupRestrictionsToggle() {
        // Each tap flips the flag, swaps the label between "more" and "less" and passes the new
        // state to the adapter, keeping all three in step.
        findViewById<TextView>(IdRes.activity_details_restrictions_button).setOnClickListener {
            if (restrictionsExpanded) {
                restrictionsExpanded = false
                findViewById<TextView>(IdRes.activity_details_restrictions_button).text =
                    getString(StringRes.ALA_restrictions_more)
                restrictionsAdapter.setExpanded(false)
            } else {
                restrictionsExpanded = true
                findViewById<TextView>(IdRes.activity_details_restrictions_button).text =
                    getString(StringRes.ALA_restrictions_less)
                restrictionsAdapter.setExpanded(true)
            }
        }
    }

    private fun setupSupplementalToggle() {
        // Each tap flips the flag, swaps the button text between view and hide, and shows or hides
        // the details text to match.
        findViewById<TextView>(IdRes.activity_details_supplemental_charges_button).setOnClickListener {
            if (supplementalChargesExpanded) {
                supplementalChargesExpanded = false
                findViewById<TextView>(IdRes.activity_details_supplemental_charges_button).text =
                    getString(StringRes.supplemental_charges_details_view)
                findViewById<TextView>(IdRes.activity_details_supplemental_charges_details).hide()
            } else {
                supplementalChargesExpanded = true
                findViewById<TextView>(IdRes.activity_details_supplemental_charges_button).text =
                    getString(StringRes.supplemental_charges_details_hide)
                findViewById<TextView>(IdRes.activity_details_supplemental_charges_details).show()
            }
        }
    }

    private fun addMapMarker(googleMap: GoogleMap, lng: LatLng) {
        val icon = MapIconProvider.getBitmapDescriptor(
            context = applicationContext,
            drawableId = DrawableRes.ic_pin_location_house
        )
        // The map is cleared first, so that a rebind leaves a single pin instead of piling up
        // markers.
        googleMap.clear()
        googleMap.addMarker(
            MarkerOptions()
                .position(lng)
                .icon(icon)
        )
        googleMap.moveCamera(p7.b_2.c(lng, 8F))
    }

    private fun observeViewModel() {
        // Each LiveData is tied to this activity's lifecycle. Values are delivered only while it
        // is at least started, which is after onCreate has built the MapView and attached the
        // restrictions adapter.
        viewModel.bookingWithLocale.observe(this, Observer {
            observeBooking(this, it)
        })
        viewModel.isCancellable.observe(this, Observer {
            observeCancellable(this, it)
        })
        viewModel.unitEvent.observe(this, Observer {
            onEmittedUnit(it)
        })
        viewModel.actionsEnabled.observe(this, Observer {
            bindDirectionsEnabled(this, it)
        })
    }

    override fun createViewModel(): UpcomingExperienceDetailViewModel {
        // A missing extra becomes an empty voucher id rather than failing here.
        val voucherId = intent.getStringExtra(UpcomingExperienceDetailActivity.harcodedVoucherId) ?: ""
        // The factory lambda runs only when no view model exists yet for this activity. A view
        // model kept across a configuration change keeps its original voucher id.
        return ViewModelProviders.of(
            this,
            BaseViewModelFactory {
                UpcomingExperienceDetailViewModel(
                    application = application,
                    voucherid = voucherId,
                    sessionId = this::class.java.simpleName
                )
            }
        ).get(UpcomingExperienceDetailViewModel::class.java)
    }

    override fun createUiEventHandler(): BackPressHandler {
        // Returns true for the three event types handled here and false for any other event.
        return DefaultBackPressHandler(this) { uiEvent ->
            when (uiEvent) {
                is UiEvent.OpenPass -> {
                    PassNavigation(this, uiEvent.voucherId).navigate()
                    true
                }
                is UiEvent.OpenWebPage -> {
                    WebPageNavigation(
                        activity = this,
                        uri = uiEvent.uri,
                        headerBackgroundColor = uiEvent.headerBackgroundColor,
                        hideImage = uiEvent.hideImage
                    ).navigate()
                    true
                }
                is UiEvent.Close -> {
                    finish()
                    // Called right after finish(), so the event's enter and exit animations are
                    // used for this closing transition.
                    overridePendingTransition(uiEvent.enterAnimation, uiEvent.exitAnimation)
                    true
                }
                else -> false
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so the default finish does not happen here. What follows a back
        // press is decided by the view model.
        viewModel.handleBackPress()
    }

    private fun onEmittedUnit(unit: Unit) {
    }

    /**
     * Setup order: the layout first, then clicks and toggles, then observers and the recycler, and
     * the MapView last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContent()
        initViews()
        observeViewModel()
        initRecycler()

        // The map's saved state comes back from the nested bundle written in onSaveInstanceState.
        // It is null on a first launch.
        val bundle = savedInstanceState?.getBundle(MAP_VIEW_KEY)
        val mapOptions = GoogleMapOptions()
            .a0(false)
            .B1(false)
            .liteMode(true)
        mapView = MapView(this, mapOptions)
        mapView.onCreate(bundle)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null new intent falls back to the intent the activity was launched with.
        val actualIntent = intent ?: getIntent()
        // The view model keeps the same instance and switches to the new voucher id. A missing
        // extra again becomes an empty string.
        viewModel.updateVoucherId(actualIntent?.getStringExtra(UpcomingExperienceDetailActivity.harcodedVoucherId) ?: "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // An existing nested bundle is reused, and otherwise one is created and stored under the
        // key, so the MapView always writes its state to the same place.
        var bundle: Bundle? = outState.getBundle(MAP_VIEW_KEY)
        if (bundle == null) {
            bundle = Bundle()
            outState.putBundle(MAP_VIEW_KEY, bundle)
        }
        mapView.onSaveInstanceState(bundle)
    }

    override fun onDestroy() {
        // The MapView is destroyed before the activity's own teardown.
        mapView.onDestroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Extra key for the voucher id. Both createViewModel and onNewIntent read it, so any
         * caller launching this screen must put the voucher id under this key.
         */
        const val harcodedVoucherId = "UpcomingExperienceDetailActivity.voucherId"
        /**
         * Key of the nested bundle that holds the MapView's saved state between
         * onSaveInstanceState and onCreate.
         */
        private val MAP_VIEW_KEY = "MapViewBundleKey"
    }
}
