/*
 * Shows the confirmation screen after an upsell booking and fills a view-binding layout from
 * LiveData streams on the view model. onCreate inflates the binding, then sets up scrolling,
 * observers, click handlers, the restrictions list and layout transitions. Each bookingState
 * emission re-runs the bind methods, so a view keeps what an earlier emission left unless a bind
 * method sets it again. The expand states for restrictions and supplemental charges live in two
 * activity fields. Close clicks and back presses go to the view model, and the
 * LiveState.HomeScreen state it produces is handled in createBehaviour.
 */
package com.norvino.beneficiary.booking.checkout.upsellsuccessdetails.activities

import android.animation.LayoutTransition
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import behaviour.BehaviourFactory
import behaviour.BehaviourImpl
import app.checkout2.CheckoutDetailsData
import app.checkout2.FormData
import com.norvino.beneficiary.booking.checkout.base.BaseNorvinoBehaviourActivity
import com.jakewharton.rxbinding3.view.clicks
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalRestrictions
import contactinfo.ContactDetail
import contacts.ContactRowAdapter
import contacts.ContactRowItem
import app.ui.binding.UpsellSuccessDetailsBinding
import destinations.HomeScreenSource
import state.LiveState
import helpers.formatActivityDate
import helpers.letBoth
import helpers.nightsBetween
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import com.norvino.beneficiary.core.utils.fromHtml
import app.checkout2.ActivityListing
import navigation.AccountDeletionService
import org.koin.android.ext.android.getKoin
import org.threeten.bp.LocalDateTime
import pricing.priceFor
import com.norvino.smartboxbeneficiary.R
import app.checkout.ui.BookingViewFactory
import app.checkout.ui.CreatorViewModelFactory
import app.checkout.ui.PushNotificationDialogFactory
import app.checkout.ui.RestrictionsAdapter
import app.checkout.ui.formatFirstDayDate
import app.checkout.ui.formatSecondDayDate
import app.checkout.ui.toRestrictionInfos
import status.BookingStatus
import viewmodels.UpsellSuccessDetailsViewModel
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter
import java.math.BigDecimal
import java.util.Locale

/**
 * The view model comes from createViewModel and navigation from createBehaviour, both hooks of the
 * base activity.
 */
class UpsellSuccessDetailsActivity : BaseNorvinoBehaviourActivity<UpsellSuccessDetailsViewModel>() {

    companion object

    private var _binding: UpsellSuccessDetailsBinding? = null
    /**
     * Throws if read before onCreate assigns _binding, so every setup step has to run after
     * inflation.
     */
    val binding: UpsellSuccessDetailsBinding get() = _binding!!
    /**
     * Tracks whether the supplemental charge details are shown; bindSupplementalCharges never
     * resets it.
     */
    private var supplementalChargesExpanded = false
    /**
     * Resolved from Koin on first use, which only happens when the HomeScreen state arrives.
     */
    private val accountDeletionService: AccountDeletionService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<AccountDeletionService>(AccountDeletionService::class, null, null)
    }
    /**
     * A single adapter is shared by the recycler setup, bindRestrictions and the restrictions
     * toggle, so they all act on the same item list.
     */
    private val adapter = RestrictionsAdapter()
    /**
     * Mirrors the adapter's expanded flag and decides which label the toggle shows.
     */
    private var restrictionsExpanded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = UpsellSuccessDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // All of these steps read binding, so they must follow setContentView.
        setupScrollListener()
        observeViewModel()
        setupClickListeners()
        setupRestrictionsList()
        setupLayoutTransitions()
    }

    override fun onResume() {
        super.onResume()
        // Reports the notification setting on every resume, so a change made in system settings
        // while the app was away reaches the view model.
        viewModel.onAppResumed(NotificationManagerCompat.from(application).areNotificationsEnabled())
    }

    /**
     * The lambda runs only when no view model exists yet for this activity; later lookups return
     * the stored instance, which keeps the notification flag read at creation.
     */
    override fun createViewModel(): UpsellSuccessDetailsViewModel =
        ViewModelProviders.of(this@UpsellSuccessDetailsActivity, CreatorViewModelFactory {
            UpsellSuccessDetailsViewModel(
                application,
                NotificationManagerCompat.from(application).areNotificationsEnabled()
            )
        }).get(UpsellSuccessDetailsViewModel::class.java)

    override fun createBehaviour(): BehaviourFactory {
        // Returning true marks the state as handled here; every other state returns false.
        return BehaviourImpl(this) {
            when (it) {
                is LiveState.HomeScreen -> {
                    Log.d("UpsellSuccessDetails", "Going to the homepage screen..")
                    accountDeletionService.goToHomeScreen(HomeScreenSource.CHECKOUT_COMPLETED)
                    true
                }

                else -> false
            }
        }
    }

    /**
     * super is not called, so back does not finish the activity by itself and the view model
     * decides what happens.
     */
    override fun onBackPressed() {
        viewModel.onBack()
    }

    private fun setupScrollListener() {
        // The close button is white while it still sits over the header and black once scrolled
        // past it; with a 600px header and a 48px button it is white up to scrollY 552 and black
        // from 553.
        binding.scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY + binding.closeButton.height <= binding.header.height) {
                binding.closeButton.setColorFilter(getColor(android.R.color.white))
            } else {
                binding.closeButton.setColorFilter(getColor(android.R.color.black))
            }
        }
    }

    private fun observeViewModel() {
        // locale may be null; only bindGuestsAndExtras needs a fallback, and the other binders
        // take the nullable value.
        viewModel.bookingState().observe(this) { (pickedRequests, details, locale: Locale?) ->
            updateStatusTile(details)
            letBoth(pickedRequests, details) { activity, booking ->
                bindContactInfo(activity)
                bindSupplementalCharges(activity.contactDetails.supplementalCharges)
                bindRestrictions(LocalRestrictions(details.detailedActivity.restrictions))
                bindStayDates(details, locale)
                // The default locale is substituted here because this binder takes a non-null
                // Locale.
                bindGuestsAndExtras(details, locale ?: Locale.getDefault())
                bindBookingDetails(details)
                bindCheckInInfo(details.isFreeOfCharge(), booking.userInfo)
                bindIncludedPrice(details, locale)
                // The brand placeholder is filled with a fixed name, not a value from the booking.
                binding.importantInformationValue.text =
                    getString(R.string.upsell_success_screen_note_message).replacePlaceholder("brand", "Northwind")
            }
        }
        viewModel.dateAvailabilityState().observe(this) {
            Log.v("UpsellSuccessDetails", "Displaying push notification dialog. Current availability: $it")
            // dialogFor may return null, and then no dialog is shown for that availability value.
            val dialog = PushNotificationDialogFactory.dialogFor(it)
            dialog?.show(supportFragmentManager, null)
        }
        viewModel.closeEvents().observe(this) { }
        // A null info means the policy is still loading, so the icon, text and policy link are
        // hidden and the spinner is shown.
        viewModel.cancellationPolicy().observe(this) { (info, locale) ->
            if (info == null) {
                setPolicyVisibility(View.GONE)
                binding.bookingDetails.freeCancellation.loading.show()
            } else {
                // Without free cancellation the whole free-cancellation block is hidden.
                if (info.isFreeCancelling().not()) {
                    binding.bookingDetails.freeCancellation.root.hide()
                }
                val policy = info.policy()
                // The block is shown only with a deadline date, free cancellation and a refund
                // ratio of at least zero; a ratio of 0.0 still passes.
                if (policy != null && info.isFreeCancelling() && info.refundRatio() >= 0.0f) {
                    setPolicyVisibility(View.VISIBLE)
                    binding.bookingDetails.freeCancellation.loading.hide()
                    binding.bookingDetails.freeCancellation.text.text =
                        getString(R.string.free_cancelling_message)
                            .replacePlaceholder(
                                "booking_date",
                                formatActivityDate(policy, locale) ?: getString(R.string.hyphen)
                            ).fromHtml()
                    // After the deadline has passed the text is hidden, while the icon and policy
                    // link stay visible.
                    if (policy.isBefore(LocalDateTime.now())) {
                        binding.bookingDetails.freeCancellation.text.hide()
                    }
                }
            }
        }
    }

    /**
     * Sets the same visibility on the three policy views; the loading spinner is switched
     * separately by the callers.
     */
    private fun setPolicyVisibility(visibility: Int) {
        binding.bookingDetails.freeCancellation.icon.setVisibility(visibility)
        binding.bookingDetails.freeCancellation.text.setVisibility(visibility)
        binding.bookingDetails.freeCancellation.policy.setVisibility(visibility)
    }

    private fun setupClickListeners() {
        setupCloseEvents()
        setupRestrictionsToggle()
        setupSupplementalToggle()
    }

    /**
     * Clicks on the close button and on the policy link both go to one bindClicks call.
     */
    private fun setupCloseEvents() = viewModel.bindClicks(
        binding.closeButton.clicks(),
        binding.bookingDetails.freeCancellation.policy.clicks()
    )

    private fun setupRestrictionsList() = configureRestrictionsRecycler()

    private fun updateStatusTile(bookingDetails: CheckoutDetailsData) {
        // BookingStatus.Other leaves the header, icon and texts as they were.
        when (viewModel.statusResolver().statusFor(bookingDetails.bookingDateRange, bookingDetails.detailedActivity.product.identifier)) {
            BookingStatus.Pending -> {
                binding.header.setBackgroundColor(ContextCompat.getColor(this@UpsellSuccessDetailsActivity, R.color.colorPendingBooking))
                binding.icon.setImageResource(R.drawable.ic_confirmation_clock)
                binding.title.text = getString(R.string.upsell_success_pending_tile)
                binding.message.text = getString(R.string.upsell_success_pending_message)
            }
            BookingStatus.Confirmed -> {
                binding.header.setBackgroundColor(ContextCompat.getColor(this@UpsellSuccessDetailsActivity, R.color.colorSuccess))
                binding.icon.setImageResource(R.drawable.ic_confirmation_tick)
                binding.title.text = getString(R.string.upsell_success_confirmed_tile)
                binding.message.text = getString(R.string.upsell_success_confirmed_message)
            }
            BookingStatus.Other -> { }
        }
    }

    private fun bindRestrictions(restrictions: LocalRestrictions?) {
        // A null restrictions value becomes an empty list, which hides the section and its
        // separator.
        val items = restrictions?.toRestrictionInfos() ?: emptyList()
        val isEmpty = items.isEmpty()
        // The toggle is shown only for more than three items: four items show it with the "more"
        // label, three hide it.
        val overflow = items.size > 3
        if (isEmpty) {
            binding.bookingDetails.restrictions.root.hide()
            binding.bookingDetails.restrictionsTopSeparator.hide()
        } else {
            binding.bookingDetails.restrictions.root.show()
            binding.bookingDetails.restrictionsTopSeparator.show()
            adapter.setItems(items)
            // Each new emission collapses the list, and restrictionsExpanded is reset to match
            // when the toggle is shown.
            adapter.setExpanded(false)
            if (overflow) {
                restrictionsExpanded = false
                binding.bookingDetails.restrictions.toggle.show()
                binding.bookingDetails.restrictions.toggle.text = getString(R.string.ALA_restrictions_more)
            } else {
                binding.bookingDetails.restrictions.toggle.hide()
            }
        }
    }

    private fun bindSupplementalCharges(charges: String?) {
        // A null value hides the section and its separator, and a non-blank value shows both with
        // the charges text.
        if (charges != null) {
            // A blank value leaves the section as it is
            if (charges.isNotBlank()) {
                binding.bookingDetails.supplementalCharges.root.show()
                binding.bookingDetails.separatorComponents.show()
                binding.bookingDetails.supplementalCharges.introText.text =
                    getString(R.string.supplemental_charges_intro).fromHtml()
                // The visibility of the details text is not changed here; only the charges button
                // toggles it.
                binding.bookingDetails.supplementalCharges.detailsText.text = charges
            }
        } else {
            binding.bookingDetails.supplementalCharges.root.hide()
            binding.bookingDetails.separatorComponents.hide()
        }
    }

    private fun setupRestrictionsToggle() {
        // The flag, the label and the adapter's expanded state change together so that they stay
        // in step.
        binding.bookingDetails.restrictions.toggle.setOnClickListener {
            if (restrictionsExpanded) {
                restrictionsExpanded = false
                binding.bookingDetails.restrictions.toggle.text = getString(R.string.ALA_restrictions_more)
                adapter.setExpanded(false)
            } else {
                restrictionsExpanded = true
                binding.bookingDetails.restrictions.toggle.text = getString(R.string.ALA_restrictions_less)
                adapter.setExpanded(true)
            }
        }
    }

    private fun setupSupplementalToggle() {
        // Works like the restrictions toggle: the flag, the button label and the visibility of the
        // details text change together.
        binding.bookingDetails.supplementalCharges.chargesButton.setOnClickListener {
            if (supplementalChargesExpanded) {
                supplementalChargesExpanded = false
                binding.bookingDetails.supplementalCharges.chargesButton.text = getString(R.string.supplemental_charges_details_view)
                binding.bookingDetails.supplementalCharges.detailsText.hide()
            } else {
                supplementalChargesExpanded = true
                binding.bookingDetails.supplementalCharges.chargesButton.text = getString(R.string.supplemental_charges_details_hide)
                binding.bookingDetails.supplementalCharges.detailsText.show()
            }
        }
    }

    private fun setupLayoutTransitions() {
        // CHANGING transitions are off by default in LayoutTransition; enabling them animates the
        // size change of the containers when rows expand or hide.
        binding.content.layoutTransition = binding.content.layoutTransition.apply { enableTransitionType(LayoutTransition.CHANGING) }
        binding.bookingDetails.root.layoutTransition = binding.bookingDetails.root.layoutTransition.apply { enableTransitionType(LayoutTransition.CHANGING) }
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(binding.scrollView))
    }

    private fun configureRestrictionsRecycler() {
        // Turning off change animations stops a rebind of the restrictions rows from cross-fading
        // when the list expands or collapses.
        val animator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
        binding.bookingDetails.restrictions.list.itemAnimator = animator
        binding.bookingDetails.restrictions.list.adapter = adapter
    }

    private fun bindStayDates(bookingInfo: CheckoutDetailsData, locale: Locale?) {
        // capitalize upper-cases only the first character of the formatted date, for example
        // "lundi" becomes "Lundi".
        binding.bookingDetails.checkInValue.text = bookingInfo.formatFirstDayDate(locale).capitalize()
        binding.bookingDetails.checkOutValue.text = bookingInfo.formatSecondDayDate(locale).capitalize()
    }

    private fun bindIncludedPrice(bookingInfo: CheckoutDetailsData, locale: Locale?) {
        // Only a positive amount shows the included price row; zero or less hides it along with
        // both separators.
        if (bookingInfo.detailedActivity.price.amount > BigDecimal.ZERO) {
            binding.bookingDetails.plusExchangeFees.title.text =
                getString(R.string.plus_included_price_title).replacePlaceholder("brand", "Northwind")
            val price = bookingInfo.detailedActivity.price
            binding.bookingDetails.plusExchangeFees.price.text =
                price.format(locale ?: Locale.getDefault())
            binding.bookingDetails.separatorIncludedComponents.show()
            binding.bookingDetails.plusExchangeFees.root.show()
            // bindSupplementalCharges also sets separatorComponents, but this method runs later in
            // the observer, so its choice is the one that stays.
            binding.bookingDetails.separatorComponents.show()
        } else {
            binding.bookingDetails.separatorIncludedComponents.hide()
            binding.bookingDetails.plusExchangeFees.root.hide()
            binding.bookingDetails.separatorComponents.hide()
        }
    }

    private fun bindBookingDetails(bookingInfo: CheckoutDetailsData) {
        binding.bookingDetails.personalNameValue.text = bookingInfo.userInfo.leadName
        binding.bookingDetails.personalEmailValue.text = bookingInfo.userInfo.email
        binding.bookingDetails.personalPhoneValue.text = bookingInfo.userInfo.phone
        val requirements = bookingInfo.additionalRequirements
        binding.bookingDetails.specialRequestsValue.text =
            requirements.takeIf { it.isNullOrBlank().not() } ?: getString(R.string.additional_requirement_empty)
        binding.bookingDetails.specialRequestsGroup.setVisible(requirements.isNullOrBlank().not())
        val infoTextRes = R.string.special_requirement_extra_info
        val partnerName = bookingInfo.detailedActivity.provider.name
        binding.bookingDetails.specialRequestsPartnerText.text = getString(infoTextRes).replacePlaceholder("partner_name", partnerName)
    }

    /**
     * The caller passes isFreeOfCharge, so billing details appear only for free bookings.
     */
    private fun bindCheckInInfo(visible: Boolean, userInfo: FormData) {
        if (visible.not()) {
            binding.bookingDetails.billingDetailsGroup.setVisible(false)
            return
        }
        binding.bookingDetails.billingDetailsGroup.setVisible(true)
        binding.bookingDetails.billingNameValue.text = userInfo.leadName
        binding.bookingDetails.billingEmailValue.text = userInfo.email
        binding.bookingDetails.billingPhoneValue.text = userInfo.phone
    }

    private fun bindGuestsAndExtras(bookingInfo: CheckoutDetailsData, locale: Locale) {
        val people = bookingInfo.detailedActivity.guests
        binding.bookingDetails.guestsLabel.text =
            if (people.trim() == "1") getString(R.string.for_1_guest) else getString(R.string.for_amount_guest).replacePlaceholder("people_number", people)
        // includedComponents can be null in the binding, and then the included experiences and
        // extra-night row are skipped.
        if (binding.bookingDetails.includedComponents == null) return
        val hasExperiences = bookingInfo.detailedActivity.vouchers.isNotEmpty()
        val checkInDate = bookingInfo.bookingDateRange.startDate
        val checkOutDate = bookingInfo.bookingDateRange.endDate
        // True when the nightsBetween result exceeds the included nights; a missing date counts as
        // 0 nights, so it is never true then.
        val hasExtraNights = run {
            val nights = letBoth(checkInDate, checkOutDate) { checkIn, checkOut -> checkIn.nightsBetween(checkOut) }
            val offeredNights = bookingInfo.includedNights
            (nights ?: 0) > offeredNights
        }
        val isBookingPaid = bookingInfo.detailedActivity.price.amount > BigDecimal.ZERO
        val extraNightsQuantity = bookingInfo.extraNights
        binding.bookingDetails.separatorIncludedComponentsSeparator.setVisible(hasExperiences)
        binding.bookingDetails.includedLabel.setVisible(hasExperiences)
        // The guests label is hidden whenever there are no vouchers, whatever text was set above.
        binding.bookingDetails.guestsLabel.setVisible(hasExperiences)
        binding.bookingDetails.includedComponents.setVisible(hasExperiences)
        // Cleared on every emission so that repeated bindings do not stack duplicate rows.
        binding.bookingDetails.includedComponents.removeAllViews()
        if (hasExperiences) {
            // Only the experiences of the first voucher are shown.
            for (experience in bookingInfo.detailedActivity.vouchers.firstOrNull()?.experiences.orEmpty()) {
                binding.bookingDetails.includedComponents.addView(BookingViewFactory.inflateExperience(experience, this@UpsellSuccessDetailsActivity))
            }
        }
        val status = viewModel.statusResolver().statusFor(bookingInfo.bookingDateRange, bookingInfo.detailedActivity.product.identifier)
        // The extra-night row is added after the experiences and goes into the same container,
        // whose visibility hasExperiences set above.
        if (hasExtraNights && checkInDate != null && checkOutDate != null && status != null) {
            // Exactly 1 gets the singular text; every other count, including 0, gets the plural
            // text with the number inserted.
            val offerLabel = when (extraNightsQuantity) {
                1 -> getString(R.string.offer_extra_night_breakfast)
                else -> getString(R.string.offer_extra_nights_breakfast).replacePlaceholder("extra_nights_number", extraNightsQuantity.toString())
            }
            val price = priceFor(bookingInfo.bookingDateRange, bookingInfo)
            // If priceFor returns null, null is passed as the price text.
            val offerView = BookingViewFactory.inflatePriceComponent(price?.format(locale), offerLabel, this@UpsellSuccessDetailsActivity)
            binding.bookingDetails.includedComponents.addView(offerView)
        }
    }

    private fun bindContactInfo(bookingDetails: ActivityListing.SelectedActivity) {
        with(binding.bookingDetails) {
            nameText.text = bookingDetails.title
            addressText.text = bookingDetails.contactDetails.description.orEmpty()
            // A null or empty contact list returns here, before the recycler is touched, so it
            // keeps whatever an earlier binding left.
            val contacts = bookingDetails.contactDetails.contacts ?: return
            val contactInfo = contacts.firstOrNull() ?: return
            contactsRecycler.setVisible(contacts.isNotEmpty())
            // A new layout manager and adapter are created on every emission instead of updating
            // the old ones.
            contactsRecycler.layoutManager = LinearLayoutManager(this@UpsellSuccessDetailsActivity)
            contactsRecycler.adapter = ContactRowAdapter().apply {
                // Only the first contact is used, with one row per field present, in the order
                // phone, email, website; the email row keeps the default highlightIcon.
                val items = ArrayList<ContactRowItem>()
                contactInfo.phone?.let { number ->
                    items.add(ContactRowItem(ContactDetail(ContactDetail.Type.PHONE_NUMBER, number), R.color.text_medium, highlightIcon = false))
                }
                contactInfo.email?.let { email ->
                    items.add(ContactRowItem(ContactDetail(ContactDetail.Type.EMAIL, email), R.color.text_medium))
                }
                contactInfo.website?.let { url ->
                    items.add(ContactRowItem(ContactDetail(ContactDetail.Type.WEBSITE, url), R.color.colorPrimary, highlightIcon = false))
                }
                submitList(items)
            }
        }
    }
}
