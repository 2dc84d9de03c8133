/*
 * Shows the review step of a booking checkout: booking summary, included items, restrictions,
 * supplemental charges, lead contact and billing data, a confirmation-status banner, the
 * free-cancellation deadline and the total price, with buttons that forward taps to the view
 * model. onCreate inflates the binding and then, in a fixed order, sets the content view, action
 * bar, click listeners, restrictions list and observers; after that, the view model's LiveData
 * streams and error flow drive every change to the screen. Each onResume launches the shop-loading
 * use case. Errors reach the screen in two ways: from the view model's error flow, shown as a
 * non-cancelable alert, or from onError, which handles two error codes with dialogs and passes the
 * rest to the base class. Two private flags hold the expanded state of the restrictions list and
 * of the supplemental charges text, and each flag changes together with its button label.
 */
package com.norvino.beneficiary.booking.checkout.upsellreviewdetails.activities

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import behaviour.BehaviourFactory as ActivityBehaviour
import behaviour.BehaviourImpl as ActivityEventBehaviour
import app.checkout2.CheckoutDetailsData
import com.norvino.beneficiary.booking.checkout.base.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setOnClick
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalRestrictions
import confirmation.ConfirmationStatus
import app.ui.binding.UpsellReviewDetailsBinding
import dialog.ProgressDialogHandler
import formatting.bindPriceText
import formatting.formatDate
import formatting.ifAllNotNull
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import formatting.toActivityDateTime
import com.norvino.beneficiary.core.utils.fromHtml
import java.util.Locale
import kotlinx.coroutines.launch
import app.checkout2.ActivityListing.ActivityItem
import app.checkout2.ActivityListing
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import params.LoadShopParams as LoadShopRequest
import com.norvino.smartboxbeneficiary.R.color as ColorResources
import com.norvino.smartboxbeneficiary.R.dimen as DimenResources
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import router.BookingRouter
import state.LiveState
import app.checkout.ui.BookingViewFactory
import app.checkout.ui.CreatorViewModelFactory
import app.checkout.ui.RestrictionsAdapter
import app.checkout.ui.applyStyle
import androidx.lifecycle.distinctUntilChanged
import app.checkout.ui.formatFirstDayDate
import app.checkout.ui.formatSecondDayDate
import app.checkout.ui.toRestrictionInfos
import usecase.LoadShopUseCase
import viewmodel.UpsellReviewDetailsViewModel
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class UpsellReviewDetailsActivity :
    BaseNorvinoBehaviourActivity<UpsellReviewDetailsViewModel>() {
    /**
     * Resolved lazily through Koin, so the use case is created on first use in onResume, not when
     * the activity is built.
     */
    private val reviewService by inject<LoadShopUseCase>()
    /**
     * One adapter instance is shared by the recycler setup, bindRestrictions (which sets items and
     * collapses) and the toggle listener (which expands or collapses).
     */
    private val restrictionsAdapter = RestrictionsAdapter()
    /**
     * Non-null view of bindingOrNull; it throws if read before onCreate assigns the binding, so
     * every view access must happen after inflation.
     */
    val binding: UpsellReviewDetailsBinding get() = bindingOrNull!!
    /**
     * Nullable so that onDestroy can release the handler and drop it; the focusClear observer
     * reaches it through a safe call.
     */
    private var progressDialogHandler: ProgressDialogHandler? = null

    /**
     * Runs during construction, before onCreate; the handler is given a fixed tag and the
     * activity's fragment manager.
     */
    init {
        progressDialogHandler = ProgressDialogHandler(
            "UpsellReviewDetailsActivity",
            supportFragmentManager,
        )
    }

    companion object {
        /**
         * View.GONE removes the cancellation views from the layout; the upsell-details observer
         * uses it when no details are available.
         */
        private const val HIDDEN_VISIBILITY = View.GONE
    }

    /**
     * Assigned once in onCreate and never cleared in this class.
     */
    private var bindingOrNull: UpsellReviewDetailsBinding? = null

    // Whether the loading view has already been set up once
    private var reviewSetupDone = false

    //
    // Initialization
    //

    //region {[initializeLayoutComponents]}
    private fun initRestrictionsList() {
        setupRestrictionsRecycler()
    }
    //endregion

    //region {[setupClickListeners]}
    private fun initClickListeners() {
        // All three helpers read binding, so this must run after the binding is inflated and the
        // content view is set.
        bindButtonClicks()
        setupRestrictionsToggle()
        setupSupplementalChargesToggle()
    }
    //endregion

    //region {[initializeActionBarComponents]}
    private fun setupActionBarViews() {
        // The action bar starts visible with the stay button enabled; the buttonEnabled observer
        // can later change the enabled state.
        binding.reviewActionBar.root.show()
        binding.reviewActionBar.stayGroup.show()
        binding.reviewActionBar.priceBreakdownOpenButton.show()
        binding.reviewActionBar.stayButton.isEnabled = true
        // The button label depends on whether the view model reports the upsell flow or the plain
        // booking flow.
        binding.reviewActionBar.stayButton.text = getString(
            if (viewModel.isUpsellFlow()) StringResources.upsell_review_button else StringResources.booking_select_experience,
        )
        // The decorator is created only for its effect on the scroll view, and no reference to it
        // is kept.
        VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(binding.scrollView))
    }
    //endregion

    //region {[initializeUI]}
    private fun setupContentView() {
        // The inflated root must be on screen before the toolbar and layout transitions are
        // configured on views inside it.
        setContentView(binding.root)
        setupToolbar()
        enableLayoutTransitions()
    }
    //endregion

    //region {[enableLayoutTransitions]}
    private fun enableLayoutTransitions() {
        // Both layouts must already carry a LayoutTransition, since the getter's result is used
        // without a null check; CHANGING also animates size changes of children, not only their
        // adding and removal.
        val contentLayoutTransition = binding.contentLayout.layoutTransition
        contentLayoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.contentLayout.layoutTransition = contentLayoutTransition
        val bookingDetailsTransition = binding.bookingDetails.root.layoutTransition
        bookingDetailsTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.bookingDetails.root.layoutTransition = bookingDetailsTransition
    }
    //endregion

    //region {[initializeToolbar]}
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.applyStyle()
    }
    //endregion

    //
    // Event Handlers
    //

    //region {[bindButtonClicks]}
    private fun bindButtonClicks() {
        // Receiver is the action bar binding, but the free-cancellation policy link is reached
        // through the outer binding's booking details.
        with(binding.reviewActionBar) {
            stayButton.setOnClick {
                // The activity only forwards the tap; the view model decides what continuing does.
                viewModel.onContinueClicked()
            }
            binding.bookingDetails.freeCancellation.policy.setOnClick {
                viewModel.onFreeCancellationClicked()
            }
            priceBreakdownOpenButton.setOnClick {
                viewModel.onPriceBreakdownClicked()
            }
        }
    }
    //endregion

    private fun setupRestrictionsRecycler() {
        // Turning off change animations stops items from cross-fading when they are rebound, for
        // example when setExpanded changes what the list shows.
        binding.bookingDetails.restrictions.list.itemAnimator =
            DefaultItemAnimator().apply {
                supportsChangeAnimations = false
            }
        binding.bookingDetails.restrictions.list.adapter = restrictionsAdapter
    }

    /**
     * Mirrors the adapter's expanded state; bindRestrictions resets it to false whenever it shows
     * the toggle for new items.
     */
    private var isRestrictionsExpanded = false

    private fun setupRestrictionsToggle() {
        // Each tap flips the flag, the button label and the adapter together, so the label always
        // names the action that the next tap will take.
        binding.bookingDetails.restrictions.toggle.setOnClickListener {
            if (isRestrictionsExpanded) {
                isRestrictionsExpanded = false
                binding.bookingDetails.restrictions.toggle.text =
                    getString(StringResources.ALA_restrictions_more)
                restrictionsAdapter.setExpanded(false)
            } else {
                isRestrictionsExpanded = true
                binding.bookingDetails.restrictions.toggle.text =
                    getString(StringResources.ALA_restrictions_less)
                restrictionsAdapter.setExpanded(true)
            }
        }
    }

    /**
     * Only the charges button listener changes this flag; binding new charges does not reset it.
     */
    private var isSupplementalChargesExpanded = false

    private fun setupSupplementalChargesToggle() {
        binding.bookingDetails.supplementalCharges.chargesButton.setOnClickListener {
            if (isSupplementalChargesExpanded) {
                isSupplementalChargesExpanded = false
                binding.bookingDetails.supplementalCharges.chargesButton.text =
                    getString(StringResources.supplemental_charges_details_view)
                binding.bookingDetails.supplementalCharges.detailsText.hide()
            } else {
                isSupplementalChargesExpanded = true
                binding.bookingDetails.supplementalCharges.chargesButton.text =
                    getString(StringResources.supplemental_charges_details_hide)
                binding.bookingDetails.supplementalCharges.detailsText.show()
            }
        }
    }

    /**
     * The which argument is ignored; the dialog is only dismissed.
     */
    private fun dismissDialog(
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
    }

    //region {[onBookingUnavailableDismissed]}
    private fun onBookingUnavailableDismissed(
        dialog: DialogInterface,
        which: Int,
    ) {
        // The dialog is dismissed before the view model is told that the booking is unavailable.
        dialog.dismiss()
        viewModel.onBookingUnavailable()
    }
    //endregion

    //
    // UI State Management
    //

    //region {[setFreeCancellationVisibility]}
    private fun setFreeCancellationVisibility(visibility: Int) {
        // Changes icon, text and policy link together; the section root and its loading indicator
        // are left unchanged.
        binding.bookingDetails.freeCancellation.icon.visibility = visibility
        binding.bookingDetails.freeCancellation.text.visibility = visibility
        binding.bookingDetails.freeCancellation.policy.visibility = visibility
    }
    //endregion

    //
    // ViewModel Observation
    //

    private fun initObservables() {
        // Show experience selection details
        viewModel.details.distinctUntilChanged().observe(this) { data ->
            data?.let {
                // The pair carries the details and the locale; distinctUntilChanged skips an
                // emission equal to the previous one, so unchanged data is not rebound.
                showUpsellDetails(it.first, it.second)
            }
        }

        // Loading state
        viewModel.loadingState.observe(this) {
            // Every loading emission shows the loading view and hides the price breakdown button;
            // only the error paths and onError reverse this.
            binding.loadingView.setVisible(true)
            binding.reviewActionBar.priceBreakdownOpenButton.hide()

            // The first emission starts the animations and booking mode; every later emission
            // stops the animations instead.
            if (!reviewSetupDone) {
                reviewSetupDone = true
                binding.loadingView.startAnimations()
                binding.loadingView.enableBookingMode()
            } else {
                binding.loadingView.stopAnimations()
            }
        }
        // Overrides the enabled state that setupActionBarViews set at startup.
        viewModel.buttonEnabled.observe(this) {
            binding.reviewActionBar.stayButton.isEnabled = it
        }
        viewModel.upsellDetails.observe(this) {
            // The pair is destructured into the details and the locale used for formatting the
            // date.
            it?.let { (detail, locale) ->
                if (detail.detailedActivity.activityItems.firstOrNull()?.isFreeCancellationAvailable == false) {
                    binding.bookingDetails.freeCancellation.root.hide()
                }
                // The lambda runs only when the first activity item and the booking start date are
                // both non-null; the same first item is passed as both the policy item and the
                // cancellation item.
                ifAllNotNull(
                    detail.detailedActivity.activityItems.firstOrNull(),
                    detail.bookingDateRange.startDate,
                    detail.detailedActivity.activityItems.firstOrNull(),
                ) { policyItem, date, cancellationItem ->
                    bindCancellationPolicy(policyItem, date, cancellationItem, locale)
                }
            } ?: run {
                // With no details, the cancellation icon, text and link are hidden and the loading
                // indicator is shown until bindCancellationPolicy reveals them.
                setFreeCancellationVisibility(HIDDEN_VISIBILITY)
                binding.bookingDetails.freeCancellation.loading
                    .show()
            }
        }

        viewModel.focusClear.observe(this) {
            // Focus is cleared before the progress dialog is shown in the fragment container.
            currentFocus?.clearFocus()
            progressDialogHandler?.showIn(binding.fragmentContainer.id)
        }

        // Error handling
        lifecycleScope.launch {
            // Collected for as long as lifecycleScope lives, not only while the activity is
            // started; null values are skipped.
            viewModel.errorFlow.collect { error ->
                error?.let {
                    // Same reset as in onError: hide loading, restore the price breakdown button,
                    // stop the animations.
                    binding.loadingView.setVisible(false)
                    binding.reviewActionBar.priceBreakdownOpenButton.show()
                    binding.loadingView.stopAnimations()
                    AlertDialog
                        .Builder(this@UpsellReviewDetailsActivity)
                        .setTitle(getString(StringResources.error_title_boxes))
                        .setMessage(it.message)
                        .setCancelable(false)
                        .setPositiveButton(getString(StringResources.ok)) { dialog, which ->
                            dismissDialog(dialog, which)
                        }.show()
                }
            }
        }
    }

    //
    // Data Display
    //

    //region {[showUpsellDetails]}
    private fun showUpsellDetails(
        detail: CheckoutDetailsData?,
        locale: Locale,
    ) {
        // The status is computed even when detail is null, using a null date range and an empty
        // availability list.
        val status = viewModel.priceCalculator.confirmationStatus(
            detail?.bookingDateRange,
            detail?.detailedActivity?.availability?.items.orEmpty(),
        )
        // The section binders need non-null details; the price below is bound whether or not
        // details are present.
        if (detail != null) {
            updateConfirmation(status)
            updateConfirmation(status)

            bindBookingSummary(detail, locale)
            bindExtras(detail, locale)
            bindSupplementalCharges(detail.detailedActivity.provider.supplementalCharges)
            // The raw restrictions are wrapped so bindRestrictions can convert them into display
            // infos.
            bindRestrictions(LocalRestrictions(detail.detailedActivity.restrictions))
            bindSpecialRequirements(detail)
        }
        // ---------- price ----------
        bindPriceText(
            binding.reviewActionBar.priceText,
            detail?.totalPrice,
        ) { tv, price ->
            tv.text = price.format(locale)
        }
    }
    //endregion

    private fun Int.dpToPx(): Int = (this * resources.displayMetrics.density).toInt()

    //
    // System Integration callback
    //
    override fun onError(error: AppError) {
        // Resets the loading state before any dialog is chosen, so the screen is usable again
        // whatever the error.
        binding.loadingView.setVisible(false)
        binding.reviewActionBar.priceBreakdownOpenButton.show()
        binding.loadingView.stopAnimations()
        // Only the two codes below are handled here; every other error goes to the base class
        // unchanged.
        when (error.code) {
            "BDNA001" -> {
                val title = getString(StringResources.error_title_booking_availability)
                val message = getString(StringResources.BK001)
                // This dialog is cancelable and its button only dismisses it.
                showMessage(
                    title,
                    message,
                    getString(StringResources.ok),
                    null,
                    true,
                    { dialog, which -> dismissDialog(dialog, which) },
                    null,
                )
            }

            "BBB001" -> {
                // The title comes from the error's own title resource, while the message is the
                // same as in the other case.
                val title = getString(error.title)
                val message = getString(StringResources.BK001)
                // Not cancelable, so the user must press the button, which also reports the
                // unavailable booking to the view model.
                showMessage(
                    title,
                    message,
                    getString(StringResources.ok),
                    null,
                    false,
                    { dialog, which -> onBookingUnavailableDismissed(dialog, which) },
                    null,
                )
            }

            else -> {
                super.onError(error)
            }
        }
    }

    /**
     * Creates the activity behaviour.
     *
     * A [LiveState.Back] event stops the loading view and routes to the booking screen.
     *
     * @return The [ActivityBehaviour] for this activity
     */
    override fun createBehaviour(): ActivityBehaviour =
        ActivityEventBehaviour(this) { state ->
            when (state) {
                is LiveState.Back -> {
                    binding.loadingView.stopAnimations()
                    BookingRouter(this).navigate()
                    true
                }

                else -> false
            }
        }

    override fun onBackPressed() {
        // Back presses are ignored while the view model reports that navigating back is not
        // allowed.
        if (viewModel.canNavigateBack()) super.onBackPressed()
    }

    //
    // Lifecycle Methods
    //

    //region {[onCreate]}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before any setup call below, because each of them reads
        // binding.
        bindingOrNull = UpsellReviewDetailsBinding.inflate(layoutInflater)

        // Observers are attached last, so their first emissions find the views, listeners and
        // adapter already configured.
        setupContentView()
        setupActionBarViews()
        initClickListeners()
        initRestrictionsList()
        initObservables()
    }
    //endregion

    //region {[onDestroy]}
    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; the binding is still set, so the loading view can be
        // stopped.
        binding.loadingView.stopAnimations()
        // The handler is released and then dropped, so later safe calls on it do nothing.
        progressDialogHandler?.release()
        progressDialogHandler = null
    }
    //endregion

    //region {[onResume]}
    override fun onResume() {
        super.onResume()
        // Launched on every resume, so coming back to the screen starts the shop load again; its
        // result is not used here.
        lifecycleScope.launch {
            reviewService.execute(LoadShopRequest())
        }
    }
    //endregion

    override fun createViewModel(): UpsellReviewDetailsViewModel =
        ViewModelProviders.of(
            this,
            CreatorViewModelFactory {
                // The factory lambda builds the view model with the application;
                // ViewModelProviders keeps the same instance across configuration changes.
                UpsellReviewDetailsViewModel(application)
            },
        )[UpsellReviewDetailsViewModel::class.java]

    private fun bindRestrictions(restrictionsDto: LocalRestrictions?) {
        // A null DTO or a null conversion result becomes an empty list, which hides the whole
        // section.
        val infos = restrictionsDto?.toRestrictionInfos().orEmpty()

        if (infos.isEmpty()) {
            // hide card + separators if nothing to show
            binding.bookingDetails.restrictions.root.hide()
            binding.bookingDetails.restrictionsBottomSeparator.hide()
            binding.bookingDetails.restrictionsTopSeparator.hide()
            return
        }

        // show section + separators
        binding.bookingDetails.restrictions.root.show()
        binding.bookingDetails.restrictionsBottomSeparator.show()
        binding.bookingDetails.restrictionsTopSeparator.show()

        // The toggle appears only for more than three restrictions: four items show it, three do
        // not.
        val shouldShowToggle = infos.size > 3

        restrictionsAdapter.setItems(infos)
        // Every rebind starts collapsed; when the toggle is shown, the flag and label below are
        // reset to match.
        restrictionsAdapter.setExpanded(false)

        if (shouldShowToggle) {
            binding.bookingDetails.restrictions.toggle.show()
            isRestrictionsExpanded = false
            binding.bookingDetails.restrictions.toggle.text =
                getString(StringResources.ALA_restrictions_more)
        } else {
            binding.bookingDetails.restrictions.toggle.hide()
        }
    }

    private fun updateConfirmation(status: ConfirmationStatus?) {
        // Only Instant and ConfirmationRequired restyle the banner; null or any other status
        // leaves it as it was.
        when (status) {
            is ConfirmationStatus.Instant -> {
                // green styling
                binding.instantContainer.strokeColor =
                    getColor(ColorResources.colorInstantBooking)
                binding.instantTitle.setTextColor(getColor(ColorResources.colorInstantBooking))
                binding.instantMessage.setTextColor(getColor(ColorResources.colorInstantBooking))

                binding.instantIcon.setImageDrawable(
                    getDrawable(DrawableResources.ic_instant_green),
                )
                binding.instantTitle.text =
                    getString(StringResources.upsell_review_confirmed_title)
                binding.instantMessage.text =
                    getString(StringResources.upsell_review_confirmed_message)
                (binding.instantIcon.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // 17dp converted with the display density and truncated: at density 2.0 this
                    // is 34px, and at 1.5 it is 25.5, stored as 25.
                    height = 17.dpToPx()
                    width = 17.dpToPx()
                    topMargin = resources.getDimensionPixelSize(DimenResources.quarter_margin)
                }
            }

            is ConfirmationStatus.ConfirmationRequired -> {
                // yellow styling
                binding.instantContainer.strokeColor = getColor(ColorResources.colorWarning)
                binding.instantTitle.setTextColor(getColor(ColorResources.colorWarningPlus))
                binding.instantMessage.setTextColor(getColor(ColorResources.colorWarningPlus))

                binding.instantIcon.setImageDrawable(
                    getDrawable(DrawableResources.ic_clock_yellow),
                )
                binding.instantTitle.text =
                    getString(StringResources.upsell_review_confirmation_required_title)
                binding.instantMessage.text =
                    getString(StringResources.upsell_review_confirmation_required_message)
                (binding.instantIcon.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // Undoes the fixed icon size and top margin set by the Instant branch, so
                    // switching status does not keep them.
                    height = WRAP_CONTENT
                    width = WRAP_CONTENT
                    topMargin = 0
                }
            }

            else -> {}
        }
    }

    private fun bindBookingSummary(
        detail: CheckoutDetailsData,
        locale: Locale,
    ) = with(binding.bookingDetails) {
        activityName.text = detail.detailedActivity.title
        partnerName.text = detail.detailedActivity.provider.name
        // Both day strings are trimmed before display.
        firstDay.text =
            detail.formatFirstDayDate(locale).trim()
        secondDay.text = detail.formatSecondDayDate(locale).trim()
        guestCount.text =
            getString(StringResources.for_amount_guest)
                .replacePlaceholder("people_number", detail.detailedActivity.guests)
        // The trimmed guest count picks the wording: "1" or " 1 " gives the singular string, and
        // "3" fills the placeholder with 3.
        guestCount.text =
            detail.detailedActivity.guests.let {
                when (it.trim()) {
                    "1" -> getString(StringResources.for_1_guest)
                    else -> getString(StringResources.for_amount_guest)
                        .replacePlaceholder("people_number", it)
                }
            }
    }

    private fun bindExtras(
        detail: CheckoutDetailsData,
        locale: Locale,
    ) = with(binding.bookingDetails) {
        // The whole block is skipped when the binding has no components container.
        if (componentsContainer != null) {
            val hasItems = detail.detailedActivity.activityItems.isNotEmpty()
            componentsLabel.setVisible(hasItems)
            componentsHeader.setVisible(hasItems)
            guestCount.setVisible(hasItems)
            componentsContainer.setVisible(hasItems)
            // bindIncludedItems clears the container even when there are no items.
            bindIncludedItems(hasItems, detail.detailedActivity)
        }
    }

    private fun bindSupplementalCharges(supplementalChargesInfo: String?) =
        with(binding.bookingDetails) {
            // Null hides the section; a blank string changes no visibility and sets no text.
            supplementalChargesInfo?.let {
                if (it.isNotBlank()) {
                    supplementalCharges.root.show()
                    restrictionsTopSeparator.show()
                    componentsSeparator.show()
                    // The intro resource is parsed as HTML, while the details text is set as plain
                    // text.
                    supplementalCharges.introText.text =
                        getString(StringResources.supplemental_charges_intro).fromHtml()
                    binding.bookingDetails.supplementalCharges.detailsText.text =
                        it
                }
            } ?: run {
                supplementalCharges.root.hide()
                restrictionsTopSeparator.show()
                componentsSeparator.hide()
            }
        }

    private fun bindSpecialRequirements(detail: CheckoutDetailsData) =
        with(binding.bookingDetails) {
            val userInfo = detail.userInfo
            leadName.text = userInfo.leadName
            leadEmail.text = userInfo.email
            leadPhone.text = userInfo.phone

            // A blank value counts as absent, so the fallback text is set and the section below is
            // hidden.
            val requirements = detail.additionalRequirements?.takeIf { it.isNotBlank() }
            additionalRequirements.text =
                requirements ?: getString(StringResources.additional_requirement_empty)

            val hasRequirements = requirements.isNullOrEmpty().not()
            additionalRequirementsSection.setVisible(hasRequirements)

            // The partner name fills the placeholder in the extra-info text.
            specialRequirementsExtra.text =
                getString(StringResources.special_requirement_extra_info)
                    .replacePlaceholder("partner_name", detail.detailedActivity.provider.partnerName)

            // The billing section is shown only when isFreeOfCharge returns true; the email and
            // phone come from userInfo, not from the billing details.
            if (detail.isFreeOfCharge()) {
                billingSection.setVisible(true)
                val billingInfo = userInfo.billingDetails
                billingName.text = billingInfo.fullName
                billingAddress.text = billingInfo.formattedAddress
                billingEmail.text = userInfo.email
                billingPhone.text = userInfo.phone
            } else {
                billingSection.setVisible(false)
            }
        }

    private fun bindIncludedItems(
        hasItems: Boolean,
        selected: ActivityListing.SelectedActivity,
    ) {
        // Old rows are removed first, so binding again does not duplicate them.
        binding.bookingDetails.componentsContainer
            .removeAllViews()
        if (hasItems) {
            // Only the first activity item's included items become rows, each inflated by
            // BookingViewFactory.
            val experienceItems = selected.activityItems.firstOrNull()?.includedItems.orEmpty()
            experienceItems.forEach { item ->
                val rowView = BookingViewFactory.inflateExperience(item, this)
                binding.bookingDetails.componentsContainer.addView(rowView)
            }
        }
    }

    private fun bindCancellationPolicy(
        cancellationPolicyInfo: ActivityItem,
        selectedDate: LocalDate,
        experienceWithCancellation: ActivityItem,
        currencyLocale: Locale,
    ) {
        // A missing percentage counts as 0f, so only a negative percentage or an unavailable free
        // cancellation returns early.
        val percentage = experienceWithCancellation.cancellationPercentage ?: 0f

        // Early return if no free cancellation policy applies
        if (!(cancellationPolicyInfo.isFreeCancellationAvailable && percentage >= 0f)) return

        // Reverses the hidden state set by the upsell-details observer: the views appear and the
        // loading indicator goes away.
        setFreeCancellationVisibility(View.VISIBLE)
        binding.bookingDetails.freeCancellation.loading
            .hide()

        // The deadline is derived from the selected date and the percentage, then compared with
        // the current local time.
        val activityDateTime = toActivityDateTime(selectedDate, percentage)
        // Whether the free cancellation deadline lies before the current time
        val status =
            activityDateTime.isBefore(LocalDateTime.now())
        // When the date cannot be formatted, a hyphen is shown in the message instead.
        val localizedDate =
            formatDate(activityDateTime, currencyLocale)
                ?: getString(StringResources.hyphen)
        with(binding.bookingDetails.freeCancellation) {
            text.text =
                getString(StringResources.free_cancelling_message)
                    .replacePlaceholder("booking_date", localizedDate)
                    .fromHtml()
            // Once the deadline has passed, only the message text is hidden; the icon and policy
            // link stay visible.
            if (status) {
                text.hide()
            }
        }
    }
}
