/*
 * Shows the confirmation screen after an upsell booking: a status header, then the activity, its
 * dates, included components, restrictions, supplemental charges, personal and billing details and
 * the cancellation policy. The activity id and booking come from intent extras and are handed to
 * the view model built in createViewModel. The view model's LiveData streams are observed in
 * observeViewModel, and each stream is handled by a lambda field that writes into the views.
 * onCreate must inflate the layout before any of these run, because every handler looks its views
 * up with findViewById. Expand state for restrictions and supplemental charges lives in two
 * booleans shared by the update methods and the click toggles.
 */
package com.norvino.beneficiary.vouchers.legacy.views.upsellsuccessdetails.activities

import android.animation.LayoutTransition
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.hide
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.common_ui.utils.show
import com.norvino.beneficiary.data.user.models.UserInfo
import com.norvino.beneficiary.data.vouchers.legacy.models.box.FullActivityId
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.getAddress
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.CancellationPolicyInfo
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.CurrentActivityBooking
import com.norvino.beneficiary.data.vouchers.legacy.services.activity.model.BoxActivity
import com.norvino.beneficiary.data.vouchers.legacy.services.activityplus.model.LocalSbxPlusActivityProduct
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.DateAvailability
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalRestrictions
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import adapters.RestrictionsAdapter
import bookings.getAvailabilityStatus
import bookings.getCheckInDateFormatted
import bookings.getCheckOutDateFormatted
import bookings.isBillingRequired
import components.ExperienceComponentInflater
import destinations.HomepageConfig
import events.UiEvent
import extensions.formatDate
import extensions.nightsBetween
import extensions.replacePlaceholder
import extensions.withActivityAndBooking
import extranights.ExtraNightsPriceCalculator
import html.fromHtml
import java.util.Locale
import kotlin.math.max
import navigation.Navigator
import notifications.PushNotificationDialogFactory
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import pricing.formatPrice
import res.R
import restrictionmapping.toRestrictionItems
import screenevents.BackPressHandler
import screenevents.DefaultBackPressHandler
import scrolladapters.ScrollViewSource
import scrolleffects.ScrollTracker
import textformatting.formatWithActivity
import upsell.UpsellSuccessDetailsViewModel
import userextensions.name
import userextensions.phone
import viewmodels.BaseViewModelFactory

class UpsellSuccessDetailsActivity :
    BaseNorvinoBehaviourActivity<UpsellSuccessDetailsViewModel>() {

    /**
     * Injected through Koin and used only by the screen event delegate to reach the homepage.
     */
    private val navigator: Navigator by inject()
    /**
     * Read from the intent on first access and cached. If the extra is absent, that first access
     * throws IllegalArgumentException.
     */
    private val activityId: FullActivityId by lazy {
        intent.getParcelableExtra<FullActivityId>(ARG_FULL_ACTIVITY_ID)
            ?: throw IllegalArgumentException("missing $ARG_FULL_ACTIVITY_ID")
    }
    /**
     * Intent-supplied booking, also read lazily. The header, billing visibility and
     * included-components logic read this field directly. The lambda in handleBookingData declares
     * its own `booking` parameter, which shadows this field inside that block only.
     */
    private val booking: CurrentActivityBooking by lazy {
        intent.getParcelableExtra<CurrentActivityBooking>(ARG_CURRENT_BOOKING)
            ?: throw IllegalArgumentException("missing $ARG_CURRENT_BOOKING")
    }

    /**
     * A single adapter instance is shared by the recycler setup, updateRestrictions and the expand
     * toggle, so every one of them acts on the same list state.
     */
    private val restrictionsAdapter = RestrictionsAdapter()
    /**
     * Tracks whether the restrictions list is expanded. updateRestrictions resets it to false
     * whenever the toggle button is shown, so each new data emission starts collapsed.
     */
    private var restrictionsExpanded = false
    /**
     * Tracks whether the supplemental charges details are open. Nothing outside the toggle resets
     * it.
     */
    private var supplementalChargesExpanded = false

    /**
     * Destructures the view model's (activity, booking, locale) triple. The block passed to
     * withActivityAndBooking receives non-null values. Each emission redraws every section, and
     * updateIncludedComponents clears its container first, so repeated emissions replace rows
     * instead of piling them up.
     */
    private val handleBookingData: (Triple<BoxActivity?, CurrentActivityBooking?, Locale>) -> Unit = { (activity, booking, locale) ->
        withActivityAndBooking(activity, booking) { activity, booking ->
            updateActivityDetails(activity)
            // The charge text comes from the activity's partner; a null anywhere along the chain
            // hides the section.
            updateSupplementalCharges(activity.basicInfo?.partner?.supplementalCharges)
            updateRestrictions(activity.restrictions)
            updateCheckInOut(booking, locale)
            updateIncludedComponents(activity, booking.plusProductInformation?.product, locale)
            updatePersonalDetails(activity, booking.userInfo, booking.specialRequests)
            updateBillingDetails(booking.userInfo)
            updatePlusExchangeFees(booking.plusProductInformation?.product, locale)
            // The note string is filled with activity data through formatWithActivity.
            findViewById<TextView>(R.id.upsell_success_important_information_value).text = getString(R.string.upsell_success_screen_note_message).formatWithActivity(activity)
        }
    }

    /**
     * The factory may return null for some statuses; the safe call then shows no dialog. A null
     * tag is passed to the fragment manager.
     */
    private val showPushNotificationDialog: (DateAvailability.Status?) -> Unit = {
        Log.v("UpsellSuccessDetails", "Displaying push notification dialog. Current availability: ${it}")
        PushNotificationDialogFactory.create(it)?.show(supportFragmentManager, null)
    }

    /**
     * A null policy is the loading state: the three policy views are hidden and the spinner shown.
     * A non-null policy always hides the spinner. The component is hidden outright when
     * cancellation is not free. The text is filled only when a date exists, cancellation is free
     * and refundPercent is at least 0. A free policy with a null date leaves the three views at
     * their previous visibility.
     */
    private val updateCancellationPolicy: (Pair<CancellationPolicyInfo?, Locale>) -> Unit = { (policyInfo, locale) ->
        if (policyInfo == null) {
            setFreeCancellationVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.free_cancellation_loading).show()
        } else {
            findViewById<ProgressBar>(R.id.free_cancellation_loading).hide()
            if (!policyInfo.isFreeCancellation) {
                findViewById<View>(R.id.upsell_booking_details_free_cancellation_component).hide()
            }
            val date = policyInfo.cancellationDate
            if (date != null && policyInfo.isFreeCancellation && policyInfo.refundPercent >= 0f) {
                setFreeCancellationVisibility(View.VISIBLE)
                findViewById<ProgressBar>(R.id.free_cancellation_loading).hide()
                // The "booking_date" placeholder is replaced by the locale-formatted date, or by
                // the hyphen string when formatting yields null.
                val policyText = getString(R.string.free_cancelling_message)
                findViewById<TextView>(R.id.free_cancellation_text).text =
                    fromHtml(
                        policyText.replacePlaceholder(
                            "booking_date",
                            formatDate(date, locale) ?: getString(R.string.hyphen)
                        )
                    )
                // A cancellation date already in the past hides only the text line. The icon and
                // the policy link stay visible; for example, a date of yesterday leaves the link
                // shown without its message.
                if (date.isBefore(LocalDate.now())) findViewById<TextView>(R.id.free_cancellation_text).hide()
            }
        }
    }

    /**
     * Values are discarded. The observation exists only so refreshEvents has an active observer
     * while the activity is started.
     */
    private val ignoreResult: (Unit) -> Unit = { }

    /**
     * All four streams are bound to this activity's lifecycle. LiveData delivers only while the
     * activity is started and redelivers the latest value on restart, so handlers must tolerate
     * being called again with the same data.
     */
    private fun observeViewModel() {
        viewModel.bookingData.observe(this, Observer(handleBookingData))
        viewModel.availabilityStatus.observe(this, Observer(showPushNotificationDialog))
        viewModel.refreshEvents.observe(this, Observer(ignoreResult))
        viewModel.cancellationPolicy.observe(this, Observer(updateCancellationPolicy))
    }

    /**
     * The close icon turns white while the scroll offset plus the icon height still fits within
     * the header height, and black after that. Example: a 600px header and a 96px icon give white
     * for scrollY up to 504 and black from 505 on. Views are looked up on every scroll event.
     */
    private val updateCloseButtonTint: (View, Int, Int, Int, Int) -> Unit = { _, _, scrollY, _, _ ->
        if (scrollY + findViewById<ImageView>(R.id.upsell_success_close_button).height <= findViewById<RelativeLayout>(
                R.id.upsell_success_header
            ).height
        ) {
            findViewById<ImageView>(R.id.upsell_success_close_button).setColorFilter(
                getColor(
                    android.R.color.white
                )
            )
        } else {
            findViewById<ImageView>(R.id.upsell_success_close_button).setColorFilter(
                getColor(
                    android.R.color.black
                )
            )
        }
    }

    /**
     * Flips the flag, swaps the button label between its more and less strings, and tells the
     * adapter the new state. All three must change together or the label and the list disagree.
     */
    private val toggleRestrictions: (View) -> Unit = {
        if (restrictionsExpanded) {
            restrictionsExpanded = false
            findViewById<TextView>(R.id.activity_details_restrictions_button).text = getString(R.string.ALA_restrictions_more)
            restrictionsAdapter.setExpanded(false)
        } else {
            restrictionsExpanded = true
            findViewById<TextView>(R.id.activity_details_restrictions_button).text = getString(R.string.ALA_restrictions_less)
            restrictionsAdapter.setExpanded(true)
        }
    }

    /**
     * Same pattern as the restrictions toggle. Here the details TextView is shown or hidden
     * directly instead of going through an adapter.
     */
    private val toggleSupplementalCharges: (View) -> Unit = {
        if (supplementalChargesExpanded) {
            supplementalChargesExpanded = false
            findViewById<TextView>(R.id.activity_details_supplemental_charges_button).text = getString(R.string.supplemental_charges_details_view)
            findViewById<TextView>(R.id.activity_details_supplemental_charges_details).hide()
        } else {
            supplementalChargesExpanded = true
            findViewById<TextView>(R.id.activity_details_supplemental_charges_button).text = getString(R.string.supplemental_charges_details_hide)
            findViewById<TextView>(R.id.activity_details_supplemental_charges_details).show()
        }
    }

    private fun setupRestrictions() {
        setupRestrictionsRecycler()
    }

    /**
     * Turning off change animations stops DefaultItemAnimator from cross-fading items when they
     * receive change notifications.
     */
    private fun setupRestrictionsRecycler() {
        findViewById<RecyclerView>(R.id.activity_activity_details_restrictions_recycler_view).apply {
            itemAnimator = DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
            adapter = restrictionsAdapter
        }
    }

    private fun setupRestrictionsToggle() {
        findViewById<TextView>(R.id.activity_details_restrictions_button)
            .setOnClickListener(View.OnClickListener(toggleRestrictions))
    }

    private fun setupSupplementalToggle() {
        findViewById<TextView>(R.id.activity_details_supplemental_charges_button)
            .setOnClickListener(View.OnClickListener(toggleSupplementalCharges))
    }

    /**
     * View.setOnScrollChangeListener needs API 23 or later. The lambda's five parameters match the
     * listener's view, x, y, oldX and oldY, and only the new y is used.
     */
    private fun setupScrollListener() {
        findViewById<ScrollView>(R.id.upsell_success_scrollview)
            .setOnScrollChangeListener(View.OnScrollChangeListener(updateCloseButtonTint))
    }

    /**
     * Runs once in onCreate from the intent booking. Later availabilityStatus emissions only drive
     * the push dialog and never repaint this header. Statuses other than PROVISIONAL and AVAILABLE
     * leave the layout's default header untouched.
     */
    private fun updateHeaderForStatus() {
        when (getAvailabilityStatus(booking)) {
            DateAvailability.Status.PROVISIONAL -> {
                findViewById<RelativeLayout>(R.id.upsell_success_header).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPendingBooking))
                findViewById<ImageView>(R.id.upsell_success_icon).setImageResource(R.drawable.ic_confirmation_clock)
                findViewById<TextView>(R.id.upsell_success_title).text = getString(R.string.upsell_success_pending_tile)
                findViewById<TextView>(R.id.upsell_success_message).text = getString(R.string.upsell_success_pending_message)
            }
            DateAvailability.Status.AVAILABLE -> {
                findViewById<RelativeLayout>(R.id.upsell_success_header).setBackgroundColor(ContextCompat.getColor(this, R.color.colorSuccess))
                findViewById<ImageView>(R.id.upsell_success_icon).setImageResource(R.drawable.ic_confirmation_tick)
                findViewById<TextView>(R.id.upsell_success_title).text = getString(R.string.upsell_success_confirmed_tile)
                findViewById<TextView>(R.id.upsell_success_message).text = getString(R.string.upsell_success_confirmed_message)
            }
            else -> Unit
        }
    }

    /**
     * Enables CHANGING animations on the existing LayoutTransition of both containers and assigns
     * the same object back. Containers then animate their own size changes when children appear or
     * disappear, for example when restrictions expand. This relies on the layout already providing
     * a LayoutTransition for each container.
     */
    private fun setupLayoutTransitions() {
        findViewById<ConstraintLayout>(R.id.upsell_success_root_layout).layoutTransition = findViewById<ConstraintLayout>(R.id.upsell_success_root_layout).layoutTransition.also { it.enableTransitionType(LayoutTransition.CHANGING) }
        findViewById<ConstraintLayout>(R.id.upsell_booking_details_container).layoutTransition = findViewById<ConstraintLayout>(R.id.upsell_booking_details_container).layoutTransition.also { it.enableTransitionType(LayoutTransition.CHANGING) }
        ScrollTracker(ScrollViewSource(findViewById<ScrollView>(R.id.upsell_success_scrollview)))
    }

    /**
     * Hands the view model two click streams, first the close icon and second the free
     * cancellation policy link. It decides what each click does.
     */
    private fun setupCloseButton() {
        viewModel.bindClicks(
            findViewById<ImageView>(R.id.upsell_success_close_button)
                .clicks(),
            findViewById<TextView>(R.id.free_cancellation_policy)
                .clicks()
        )
    }

    /**
     * Wires the close and policy clicks plus both expand toggles. The scroll listener is set
     * separately in onCreate.
     */
    private fun setupListeners() {
        setupCloseButton()
        setupRestrictionsToggle()
        setupSupplementalToggle()
    }

    /**
     * The LocalRestrictions are mapped into adapter items, and null becomes an empty list that
     * hides the section and its separator. The adapter always restarts collapsed. The toggle
     * appears only above three items: five items show the button with the "more" label, while two
     * items hide it.
     */
    private fun updateRestrictions(restrictions: LocalRestrictions?) {
        val mappedRestrictions = restrictions
            ?.toRestrictionItems()
            ?: emptyList()

        if (mappedRestrictions.isNotEmpty()) {
            findViewById<View>(R.id.upsell_booking_details_restrictions).show()
            findViewById<View>(R.id.upsell_booking_details_restrictions_top_separator).show()
            val showRestrictionButton = mappedRestrictions.size > 3
            restrictionsAdapter.setItems(mappedRestrictions)
            restrictionsAdapter.setExpanded(false)
            if (showRestrictionButton) {
                findViewById<TextView>(R.id.activity_details_restrictions_button).show()
                restrictionsExpanded = false
                findViewById<TextView>(R.id.activity_details_restrictions_button).text = getString(R.string.ALA_restrictions_more)
            } else {
                findViewById<TextView>(R.id.activity_details_restrictions_button).hide()
            }
        } else {
            findViewById<View>(R.id.upsell_booking_details_restrictions).hide()
            findViewById<View>(R.id.upsell_booking_details_restrictions_top_separator).hide()
        }
    }

    /**
     * Whether the group shows depends on the intent booking. The values shown come from the
     * userInfo passed in by the observed booking. Null values leave the fields empty, since
     * TextView treats null text as empty.
     */
    private fun updateBillingDetails(userInfo: UserInfo?) {
        if (isBillingRequired(booking)) {
            findViewById<Group>(R.id.upsell_booking_details_billing_details_group).setVisible(true)
            findViewById<TextView>(R.id.upsell_booking_details_billing_details_name_value).text = userInfo?.billingDetails?.name
            findViewById<TextView>(R.id.upsell_booking_details_billing_details_phone_value).text = userInfo?.phone()
            findViewById<TextView>(R.id.upsell_booking_details_billing_details_email_value).text = userInfo?.email
            findViewById<TextView>(R.id.upsell_booking_details_billing_details_address_value).text = userInfo?.billingDetails?.address
        } else {
            findViewById<Group>(R.id.upsell_booking_details_billing_details_group).setVisible(false)
        }
    }

    /**
     * capitalize upper-cases only the first character of each formatted date.
     */
    private fun updateCheckInOut(booking: CurrentActivityBooking, locale: Locale) {
        findViewById<TextView>(R.id.upsell_booking_details_check_in_value).text = getCheckInDateFormatted(booking, locale).capitalize()
        findViewById<TextView>(R.id.upsell_booking_details_check_out_value).text = getCheckOutDateFormatted(booking, locale).capitalize()
    }

    /**
     * Shown whenever the product has a price, even one whose value is zero. The run@ label scopes
     * the lookups to the fees component view, so the ids resolve inside that subtree.
     */
    private fun updatePlusExchangeFees(product: LocalSbxPlusActivityProduct?, locale: Locale) {
        val price = product?.price
        if (price != null) {
            findViewById<View>(R.id.upsell_booking_details_plus_exchange_fees).run run@{
                this@run.findViewById<TextView>(R.id.plus_exchange_fees_title).text =
                    getString(R.string.plus_included_price_title).formatWithActivity()
                this@run.findViewById<TextView>(R.id.plus_exchange_fees_price).text = price.formatPrice(locale)
            }

            findViewById<View>(R.id.upsell_booking_details_separator_included_components).show()
            findViewById<View>(R.id.upsell_booking_details_plus_exchange_fees).show()
        } else {
            findViewById<View>(R.id.upsell_booking_details_separator_included_components).hide()
            findViewById<View>(R.id.upsell_booking_details_plus_exchange_fees).hide()
        }
    }

    /**
     * Rebuilds the guests label and the included components list. It also appends an extra-nights
     * row when the stay is longer than the booked nights.
     */
    private fun updateIncludedComponents(activity: BoxActivity, product: LocalSbxPlusActivityProduct?, locale: Locale) {
        val guestsNumber = activity.basicInfo?.guestCount
        // A count of exactly 1 uses the singular string, and any other count fills
        // "people_number". A null count leaves the label's existing text.
        if (guestsNumber != null)
            findViewById<TextView>(R.id.upsell_booking_details_guests_label).text =
                if (guestsNumber.toInt() == 1) getString(R.string.for_1_guest)
                else getString(R.string.for_amount_guest)
                    .replacePlaceholder("people_number", guestsNumber)

        // Everything below runs only when the layout contains the included components container.
        if (findViewById<LinearLayout>(R.id.upsell_booking_details_included_components) != null) {
            val includesExperiences = activity.basicInfo?.experiences?.isNotEmpty() ?: false
            // Nights between the intent booking's check-in and check-out dates, or 0 when either
            // date is missing. For example, check-in on the 1st and check-out on the 4th gives 3.
            // With booking.nightsBooked at 2, deservesExtraNights is true and extraNightsQuantity
            // is 1.
            val nightsBooked = withActivityAndBooking(booking.checkIn, booking.checkOut) { checkIn, checkOut ->
                checkIn.nightsBetween(checkOut)
            } ?: 0
            val deservesExtraNights = nightsBooked > booking.nightsBooked
            val includesPlusProductInformation = product?.price?.value?.let { it > 0f } ?: false
            // Clamped at 0 so a stay shorter than the booked nights never yields a negative count.
            val extraNightsQuantity = max(nightsBooked - booking.nightsBooked, 0)

            // The separator, labels and container all follow includesExperiences. Because the
            // container is hidden when there are no experiences, an extra-nights row added later
            // is only visible alongside experiences.
            findViewById<View>(R.id.upsell_booking_details_separator_check_in).setVisible(includesExperiences)
            findViewById<TextView>(R.id.upsell_booking_details_included_label).setVisible(includesExperiences)
            findViewById<TextView>(R.id.upsell_booking_details_guests_label).setVisible(includesExperiences)
            findViewById<LinearLayout>(R.id.upsell_booking_details_included_components).setVisible(includesExperiences)

            // Clearing first makes this method idempotent across repeated booking emissions.
            findViewById<LinearLayout>(R.id.upsell_booking_details_included_components).also { it.removeAllViews() }
            if (includesExperiences)
                activity.basicInfo?.experiences?.forEach {
                    // Each experience row is inflated without attaching and then added explicitly,
                    // keeping rows in list order.
                    ExperienceComponentInflater.inflateExperience(
                        layoutInflater,
                        findViewById(R.id.upsell_booking_details_included_components),
                        it,
                        R.layout.rv_experience_component,
                        false
                    ).also { findViewById<LinearLayout>(R.id.upsell_booking_details_included_components).addView(it) }
                }

            val checkIn = booking.checkIn
            val checkOut = booking.checkOut
            val availabilities = booking.dateAvailabilities
            val currencyCode = booking.price.currencyCode

            // The extra-nights row needs an extra night, both dates and the date availabilities;
            // if any is missing, no row is added.
            if (deservesExtraNights && checkIn != null && checkOut != null && availabilities != null) {
                // A quantity of 1 uses the singular string. Otherwise the plural string has
                // "extra_nights_number" filled in, for example "2".
                val extraNightsIncluded = if (extraNightsQuantity == 1)
                    getString(R.string.offer_extra_night_breakfast)
                else getString(R.string.offer_extra_nights_breakfast)
                    .replacePlaceholder("extra_nights_number", extraNightsQuantity.toString())

                // Price for the extra nights, computed from the booking currency, check-in, booked
                // nights, per-date availabilities and check-out, then formatted for the locale.
                val pricePaidForExtraNights = ExtraNightsPriceCalculator.calculate(
                    currencyCode,
                    checkIn,
                    booking.nightsBooked,
                    availabilities,
                    checkOut
                ).formatPrice(locale)

                ExperienceComponentInflater.inflateExtraNights(
                    layoutInflater,
                    findViewById(R.id.upsell_booking_details_included_components),
                    pricePaidForExtraNights,
                    extraNightsIncluded,
                    R.layout.rv_upsell_extra_nights_included,
                    true
                ).also { findViewById<LinearLayout>(R.id.upsell_booking_details_included_components).addView(it) }
            }
        }
    }

    /**
     * Name and address come straight from basicInfo and its partner, so nulls show empty text.
     */
    private fun updateActivityDetails(boxActivity: BoxActivity) {
        findViewById<TextView>(R.id.upsell_booking_details_activity_name).text = boxActivity.basicInfo?.name
        findViewById<TextView>(R.id.upsell_booking_details_activity_address_text).text = boxActivity.basicInfo?.partner?.getAddress()

        // The phone group is shown only when the partner has a phone. The email group is hidden in
        // every case.
        if (boxActivity.basicInfo?.partner?.phone != null) {
            findViewById<Group>(R.id.upsell_booking_details_activity_phone_group).show()
            findViewById<TextView>(R.id.upsell_booking_details_activity_phone_text).text =
                boxActivity.basicInfo?.partner?.phone
        } else {
            findViewById<Group>(R.id.upsell_booking_details_activity_phone_group).hide()
        }

        findViewById<Group>(R.id.upsell_booking_details_activity_email_group).hide()
    }

    /**
     * userInfo.phone() compiles without a safe call, so that extension accepts a null receiver.
     */
    private fun updatePersonalDetails(activity: BoxActivity, userInfo: UserInfo?, specialRequests: String?) {
        findViewById<TextView>(R.id.upsell_booking_details_personal_details_name_value).text = userInfo?.name()
        findViewById<TextView>(R.id.upsell_booking_details_personal_details_phone_value).text = userInfo.phone()
        findViewById<TextView>(R.id.upsell_booking_details_personal_details_email_value).text = userInfo?.email
        // A blank request still sets placeholder text, but the group holding it is hidden on the
        // next line.
        findViewById<TextView>(R.id.upsell_booking_details_personal_details_special_requests_value).text =
            if (specialRequests.isNullOrBlank()) getString(R.string.additional_requirement_empty)
            else specialRequests
        findViewById<Group>(R.id.upsell_booking_details_special_requests_group).setVisible(!specialRequests.isNullOrBlank())
        findViewById<TextView>(R.id.upsell_booking_details_special_requests_partner_text).text = getString(R.string.special_requirement_extra_info).formatWithActivity(activity)
    }

    /**
     * Null hides the section and its separator. Non-blank text shows both and fills the details. A
     * blank string matches neither branch and leaves the views as they were. The details' open or
     * closed state is not reset here.
     */
    private fun updateSupplementalCharges(supplementalCharges: String?) {
        if (supplementalCharges == null) {
            findViewById<View>(R.id.upsell_booking_details_supplemental_charges).hide()
            findViewById<View>(R.id.upsell_booking_details_separator_components).hide()
        } else if (supplementalCharges.isNotBlank()) {
            findViewById<View>(R.id.upsell_booking_details_supplemental_charges).show()
            findViewById<View>(R.id.upsell_booking_details_separator_components).show()
            findViewById<TextView>(R.id.activity_details_supplemental_charges_intro).text = fromHtml(getString(R.string.supplemental_charges_intro))
            findViewById<TextView>(R.id.activity_details_supplemental_charges_details).text =
                supplementalCharges
        }
    }

    /**
     * The order matters: the layout must exist before any lookup. updateHeaderForStatus is the
     * first access to `booking` here, so a missing extra fails at that point. Observers are
     * attached before the click and layout setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upsell_success_details)
        updateHeaderForStatus()
        setupScrollListener()
        observeViewModel()
        setupListeners()
        setupRestrictions()
        setupLayoutTransitions()
    }

    /**
     * Notification permission is checked again on every resume, so a change made in system
     * settings reaches the view model when the user returns.
     */
    override fun onResume() {
        super.onResume()
        viewModel.updateNotificationsEnabled(NotificationManagerCompat.from(application).areNotificationsEnabled())
    }

    /**
     * The icon, message and policy link always share one visibility.
     */
    private fun setFreeCancellationVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.free_cancellation_info_icon).visibility = visibility
        findViewById<TextView>(R.id.free_cancellation_text).visibility = visibility
        findViewById<TextView>(R.id.free_cancellation_policy).visibility = visibility
    }

    /**
     * The factory lambda runs only when no view model exists yet for this activity. A retained
     * instance survives configuration changes and keeps the values from its first creation,
     * including the initial notification-enabled flag.
     */
    override fun createViewModel(): UpsellSuccessDetailsViewModel {
        Log.d("UpsellSuccessDetails", "Got $activityId")
        val factory = BaseViewModelFactory {
            UpsellSuccessDetailsViewModel(
                application,
                activityId,
                booking,
                NotificationManagerCompat.from(application).areNotificationsEnabled()
            )
        }
        return ViewModelProviders.of(this, factory).get(UpsellSuccessDetailsViewModel::class.java)
    }

    /**
     * Returns true when it handled the event: GoToHomepage navigates to the homepage. Any other
     * event returns false.
     */
    override fun createScreenEventDelegate(): BackPressHandler = DefaultBackPressHandler(this) {
        when (it) {
            is UiEvent.GoToHomepage -> {
                Log.d("UpsellSuccessDetails", "Going to the homepage screen..")
                navigator.navigateTo(HomepageConfig.Homepage)
            }
            else -> return@DefaultBackPressHandler false
        }
        return@DefaultBackPressHandler true
    }

    /**
     * super is not called, so the default finish does not happen. The view model decides what back
     * does, for example by emitting an event handled above.
     */
    override fun onBackPressed() {
        viewModel.onBackPressed()
    }

    /**
     * Intent extra keys, prefixed with the screen name, read by the lazy activityId and booking
     * properties.
     */
    companion object {
        private const val ARG_FULL_ACTIVITY_ID = "UpsellSuccessDetails.FullActivityId"
        private const val ARG_CURRENT_BOOKING = "UpsellSuccessDetails.CurrentActivityBooking"
    }
}
