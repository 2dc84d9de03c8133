/*
 * Hosts a booking date picker for one upsell selection or for a single global date, and drives its
 * header, footer, nights boxes and popover hints from view model updates. createViewModel first
 * reads the arguments into fields, then builds the view model from the upsell selection when there
 * is one and from the global date otherwise. bindViewModel passes click streams to the view model
 * and observes its outputs: selection changes update the date labels, price and nights boxes,
 * popover requests swap a child hint fragment, and selection updates reach the host. The fields
 * checkInDate, checkOutDate, lastTotalPrice and currentPopover keep what is on screen, so only
 * real changes animate. Because readArguments fills upsellInformation and the lateinit
 * lastDayAvailableToBook, createViewModel must run before loadCalendarFragment reads them.
 */
package com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider

import animations.doOnAnimationEnd

import callbacks.UpsellDatePickerCallback
import calendarlisteners.OnDateSelectedListener
import calendarlisteners.UpsellCalendarListener

import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.common_ui.utils.onGlobalLayout
import com.norvino.beneficiary.common_ui.utils.setPadding
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.extensions.views.clicks
import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.calculatePrice
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.calculateAvailabilityStatus
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.checkAvailability
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.fragments.BaseStatefulNorvinoViewModelFragment

import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory as ViewModelFactory

import formatters.toFormattedPrice

import kotlin.math.min

import navigators.PriceBreakdownNavigator

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.format.TextStyle

import com.norvino.smartboxbeneficiary.R

import utils.DateUtils
import utils.placeholder

import viewmodels.UpsellDatePickerViewModel

/**
 * The UpsellDatePickerCallback overrides pass check-in dates and selection information straight to
 * the view model, and clearCalendarState detaches layout listeners and stops the shared label
 * animations.
 */
@Suppress("LargeClass")
class UpsellDatePickerFragment :
    BaseStatefulNorvinoViewModelFragment<UpsellDatePickerViewModel>(),
    UpsellDatePickerCallback {

    /**
     * Set only by readArguments. When it is non-null it takes priority over globalInformation,
     * both for the view model constructor and for the choice of calendar in loadCalendarFragment.
     */
    private var upsellInformation: UpsellSelectionInformation? = null
    /**
     * Holds a single date. It is the preset check-in in global mode and the selected day handed to
     * the simple calendar.
     */
    private var globalInformation: LocalDate? = null
    private var currentVoucherId: String? = null
    /**
     * readArguments casts this argument to a non-null LocalDate, so a fragment must be built with
     * it set; createForGlobal always supplies one, and createForSelection copies it from the
     * selection.
     */
    private lateinit var lastDayAvailableToBook: LocalDate

    /**
     * The check-in date currently shown in the header, or null while the label is in its large
     * title state. updateCheckIn compares against it to choose among animating in, cross-fading
     * the text and animating out.
     */
    private var checkInDate: LocalDate? = null
    /**
     * The same shown-date state for check-out, used by updateCheckOut.
     */
    private var checkOutDate: LocalDate? = null
    /**
     * The last formatted total written to the price label. An equal new string skips the fade, and
     * a null new string leaves the old price on screen.
     */
    private var lastTotalPrice: String? = null
    /**
     * Layout listeners registered per view, so removeGlobalLayoutListeners can detach exactly
     * those it added. The keys are view instances.
     */
    private val listenersByView = HashMap<View, MutableList<ViewTreeObserver.OnGlobalLayoutListener>>()

    /**
     * Each builder puts either the upsell selection or the global date into the arguments, never
     * both, together with the voucher id and the last bookable day.
     */
    companion object Factory {
        private const val TAG = "UpsellDatePickerFragment"
        private const val ARG_GLOBAL_INFORMATION = "UpsellDatePickerFragment.global_information"
        private const val ARG_CURRENT_VOUCHER_ID = "UpsellDatePickerFragment.currentVoucherId"
        private const val ARG_UPSELL_INFORMATION = "UpsellDatePickerFragment.upsell_information"
        private const val ARG_LAST_DAY_AVAILABLE_TO_BOOK = "UpsellDatePickerFragment.lastDayAvailableToBook"
        // Milliseconds for the label size change and value fade, which run together.
        private const val SIZE_ANIMATION_DURATION = 200L
        // Milliseconds for the popover container slide before the hint fragment is swapped.
        private const val POPOVER_ANIMATION_DURATION = 300L
        // These are held in the companion, so one label animation is shared by every instance;
        // starting one for check-in stops a running one for check-out.
        private var labelSizeAnimator: ValueAnimator? = null
        // Every label animation ends this set before starting its own, so only one label
        // transition runs at a time.
        private var currentAnimatorSet: AnimatorSet? = null

        // Selection mode: the last bookable day is taken from the selection itself rather than
        // passed in.
        fun createForSelection(
            upsellSelectionInformation: UpsellSelectionInformation,
            currentVoucherId: String?
        ): UpsellDatePickerFragment {
            val fragment = UpsellDatePickerFragment()
            fragment.arguments =
                bundleOf(
                    ARG_UPSELL_INFORMATION to upsellSelectionInformation,
                    ARG_CURRENT_VOUCHER_ID to currentVoucherId,
                    ARG_LAST_DAY_AVAILABLE_TO_BOOK to upsellSelectionInformation.lastDayAvailableToBook
                )
            return fragment
        }

        // Global mode: globalInformation may be null, in which case no check-in date is preset and
        // the simple calendar gets no selected date.
        fun createForGlobal(
            globalInformation: LocalDate?,
            currentVoucherId: String?,
            lastDayAvailableToBook: LocalDate
        ): UpsellDatePickerFragment {
            val fragment = UpsellDatePickerFragment()
            fragment.arguments =
                bundleOf(
                    ARG_GLOBAL_INFORMATION to globalInformation,
                    ARG_CURRENT_VOUCHER_ID to currentVoucherId,
                    ARG_LAST_DAY_AVAILABLE_TO_BOOK to lastDayAvailableToBook
                )
            return fragment
        }
    }

    /**
     * first is the last popover type passed to showPopover, and second is the type whose fragment
     * showPopoverFragment last placed in the container. Delayed hint switches check first to see
     * whether they are still current, and showPopoverFragment checks second to avoid replacing a
     * hint with the same one.
     */
    private var currentPopover = Pair<PopoverType?, PopoverType?>(null, null)
    /**
     * The context is cast on first access and the result is cached, so a context that is not an
     * OnDateSelectedListener leaves hostCallback null for the fragment's lifetime.
     */
    private val hostLazy = lazy { context as? OnDateSelectedListener }
    private val hostCallback: OnDateSelectedListener? get() = hostLazy.value
    /**
     * Runs the popover steps on the looper of the thread that creates the fragment. showPopover
     * clears it before every request, so only the newest timed sequence can still fire.
     */
    private val handler = Handler()

    /**
     * Must run once the view exists, because every lookup goes through requireView. It hands the
     * close, CTA and price breakdown click streams to the view model, registers the observers, and
     * then loads the calendar and fills the header from the arguments.
     */
    override fun bindViewModel() {
        val closeButtonClicks = requireView().findViewById<View>(R.id.upsell_date_picker_close_button).clicks()
        val footerCta =
            requireView().findViewById<View>(R.id.upsell_footer_bottom_bar)
                .findViewById<Button>(R.id.upsell_activity_details_cta_button)
        val ctaClicks = footerCta.clicks()
        val priceBreakdownClicks = requireView().findViewById<View>(R.id.upsell_activity_details_action_bar)
            .clicks()
            .filter {
                requireView().findViewById<ImageView>(R.id.upsell_activity_details_price_breakdown_open_button)
                    .visibility == View.VISIBLE
            }

        viewModel.bindActions(closeButtonClicks, ctaClicks, priceBreakdownClicks)

        // Each update pairs a possibly null selection with a date. A non-null selection goes to an
        // UpsellCalendarListener context and counts as handled even when the context is not one,
        // so the date callback then stays silent. Only a null selection passes the date to
        // hostCallback.
        viewModel.selectionUpdates.observe(viewLifecycleOwner) {
            if (it != null) {
                val (updatedSelection, selectedDate) = it
                val handled =
                    if (updatedSelection != null) {
                        (context as? UpsellCalendarListener)?.onUpsellSelected(updatedSelection)
                        true
                    } else {
                        false
                    }
                if (!handled) {
                    hostCallback?.onDateSelected(selectedDate)
                }
            }
        }

        // The CTA is looked up again on every emission, and its enabled state follows the view
        // model.
        viewModel.ctaEnabled.observe(viewLifecycleOwner) {
            val ctaButton = requireView().findViewById<Button>(R.id.upsell_activity_details_cta_button)
            ctaButton.isEnabled = it
        }

        // Each emission pairs a check-in date with a selection, and the selection's start wins
        // when set. For example, a first date of 3 May with selectedStart 5 May shows 5 May. A
        // null selection clears check-out and leaves the price and nights boxes as they are.
        viewModel.selectionChanges.observe(viewLifecycleOwner) {
            if (it != null) {
                var effectiveCheckIn: LocalDate? = it.first
                val selection = it.second
                if ((selection?.selectedStart) != null) {
                    effectiveCheckIn = selection.selectedStart
                }
                updateCheckIn(effectiveCheckIn)
                updateCheckOut(selection?.selectedEnd)
                if (selection != null) {
                    updatePrice(selection)
                    updateIncludedNights(selection)
                    updateExtraNights(selection)
                }
            }
        }

        // Null emissions are ignored; otherwise the requested hint goes through showPopover's
        // timing rules.
        viewModel.popoverChanges.observe(viewLifecycleOwner) {
            if (it != null) {
                showPopover(it)
            }
        }

        // Clears focus from the activity's focused view, then opens the breakdown in this
        // fragment's own container through parentFragmentManager, tagged with this fragment's TAG.
        viewModel.priceBreakdownRequests.observe(this) { parameters ->
            activity?.currentFocus?.clearFocus()
            if (parameters != null) {
                val navigator =
                    PriceBreakdownNavigator(
                        tag = TAG,
                        fragmentManager = parentFragmentManager
                    )
                navigator.open(
                    viewContainerId = requireView().findViewById<FrameLayout>(R.id.upsell_date_picker_fragment_container).id,
                    parameters = parameters
                )
            }
        }

        // Runs after every observer is registered. It loads the child calendar and sets the
        // initial header from the arguments.
        loadCalendarFragment()
    }

    override fun onPageSelected(page: Int) {
        super.onPageSelected(page)
    }

    /**
     * readArguments must come first because the branch below and the later loadCalendarFragment
     * read the fields it sets. ViewModelProvider returns an existing view model for this fragment
     * when there is one, so the factory lambda, and with it the arguments, only matters on first
     * creation.
     */
    override fun createViewModel(): UpsellDatePickerViewModel {
        readArguments()
        // Throws when getApplication returns null, since both view model constructors take the
        // application.
        val application = getApplication() ?: throw IllegalStateException("Application is required to create UpsellDatePickerFragment view model.")
        val upsellInfo = upsellInformation
        if (upsellInfo != null) {
            // The selection constructor is used whenever upsell information was passed; otherwise
            // the global constructor is given a date that may be null.
            return ViewModelProvider(this, ViewModelFactory { UpsellDatePickerViewModel(application, upsellInfo, currentVoucherId) })
                .get(UpsellDatePickerViewModel::class.java)
        }

        val globalInfo = globalInformation
        return ViewModelProvider(this, ViewModelFactory { UpsellDatePickerViewModel(application, globalInfo, currentVoucherId) })
            .get(UpsellDatePickerViewModel::class.java)
    }

    /**
     * Drops every pending step of an older request first, so a delayed switch cannot override a
     * newer hint. The two timed types run as posted sequences, and any other type is shown at once
     * unless it is already the latest request.
     */
    private fun showPopover(popoverType: PopoverType) {
        handler.removeCallbacksAndMessages(null)
        when (popoverType) {
            // Shows the range hint first, then switches to the check-out hint if it is still the latest request
            PopoverType.TimedCheckOutNotSelected -> {
                handler.post {
                    showPopoverFragment(PopoverType.RangeNotSelected)
                    // 3000 ms after the range hint appears, switches to the check-out hint, but
                    // only while TimedCheckOutNotSelected is still the latest request.
                    handler.postDelayed(
                        {
                            if (currentPopover.first ==
                                PopoverType.TimedCheckOutNotSelected
                            ) {
                                showPopoverFragment(popoverType)
                            }
                        },
                        3000
                    )
                }
            }
            // Shows the unavailable date hint for a while, then falls back to the range hint
            is PopoverType.TimedUnavailableDate -> {
                handler.post {
                    showPopoverFragment(popoverType)

                    handler.postDelayed(
                        {
                            // The check is by type, so any TimedUnavailableDate request that is
                            // still the latest lets the range hint come back after 5000 ms.
                            if (currentPopover.first is PopoverType.TimedUnavailableDate) {
                                showPopoverFragment(PopoverType.RangeNotSelected)
                            }
                        },
                        5000
                    )
                }
            }
            else -> {
                // The comparison uses the previous request, because first is only updated after
                // the when.
                if (currentPopover.first != popoverType) {
                    showPopoverFragment(popoverType)
                }
            }
        }
        // Updated after the when, but before the posted lambdas run, so their delayed checks
        // compare against this request.
        currentPopover = currentPopover.copy(first = popoverType)
    }

    /**
     * Detaches the listeners registered on the included nights text view, which is the only key
     * addGlobalLayoutListener receives here, then empties the map. It also stops the label
     * animations shared through the companion.
     */
    override fun clearCalendarState() {
        val view =
            requireView().findViewById<View>(R.id.upsell_date_picker_included_nights).findViewById<TextView>(
                R.id.upsell_calendar_included_component_text
            )
        removeGlobalLayoutListeners(view)
        listenersByView.clear()
        cancelAnimations()
    }

    /**
     * Does nothing when the requested hint is already in the container. Otherwise it slides the
     * container down, swaps in the new hint fragment with a slide_up enter animation when the
     * slide ends, and records the hint as shown at once, before the swap happens.
     */
    private fun showPopoverFragment(popoverType: PopoverType) {
        val isNewPopover = currentPopover.second != popoverType
        if (isNewPopover) {
            val containerView = view?.findViewById<FrameLayout>(R.id.upsell_date_picker_footer_popover_container)
            // Without a view the call leaves second unchanged, so a later request for the same
            // hint will try again.
            if (containerView != null) {
                val newPopover = UpsellCalendarPopoverFragment.newInstance(popoverType)

                val translateAnimation =
                    TranslateAnimation(0f, 0f, 0f, containerView.height.toFloat()).apply {
                        duration = POPOVER_ANIMATION_DURATION
                    }
                translateAnimation.doOnAnimationEnd {
                    // The container is looked up again when the animation ends, because the view
                    // may be gone by then, and in that case no transaction is made.
                    view?.findViewById<FrameLayout>(R.id.upsell_date_picker_footer_popover_container)
                        ?.let { container ->
                            val transaction = childFragmentManager.beginTransaction()
                            transaction
                                .setCustomAnimations(
                                    R.anim.slide_up,
                                    0,
                                    R.anim.slide_up,
                                    0
                                )
                                .replace(container.id, newPopover)
                                .commitAllowingStateLoss()
                        }
                }
                containerView.startAnimation(translateAnimation)

                currentPopover = currentPopover.copy(second = popoverType)
            }
        }
    }

    private fun readArguments() {
        upsellInformation = arguments?.getParcelable(ARG_UPSELL_INFORMATION)
        // A missing global date yields null, since this cast allows null.
        globalInformation = arguments?.getSerializable(ARG_GLOBAL_INFORMATION) as LocalDate?
        currentVoucherId = arguments?.getString(ARG_CURRENT_VOUCHER_ID)
        // This cast does not allow null, so an argument bundle without the last bookable day fails
        // here.
        lastDayAvailableToBook = arguments?.getSerializable(ARG_LAST_DAY_AVAILABLE_TO_BOOK) as LocalDate
    }

    /**
     * Cancels the shared set, whose fade-out listener still hides its value because Android
     * reports the end after a cancel, and drops both shared references.
     */
    private fun cancelAnimations() {
        labelSizeAnimator?.removeAllListeners()
        currentAnimatorSet?.cancel()
        labelSizeAnimator = null
        currentAnimatorSet = null
    }

    /**
     * Collapses a field back to its title state: the label grows or shrinks to the title dimension
     * in bold, while the value fades from 1 to 0 and is hidden at the end.
     */
    private fun animateLabelsOut(
        label: TextView,
        value: TextView
    ) {
        // The running set is ended first, so its label size and value alpha reach their final
        // values; the new animation then starts from that size.
        currentAnimatorSet?.end()
        // Starts from the label's current pixel size, so after an ended set it continues from that
        // set's final size. For example, a 12 px label with a 16 px title size grows from 12 to 16
        // over 200 ms.
        val sizeAnimator =
            ValueAnimator.ofFloat(
                label.textSize,
                this.resources.getDimensionPixelSize(R.dimen.global_calendar_text_size_title).toFloat()
            ).apply {
                duration = SIZE_ANIMATION_DURATION
                addUpdateListener {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.animatedValue as Float)
                    // The bold font is applied on every frame, so it takes effect from the first
                    // frame rather than at the end.
                    label.typeface = ResourcesCompat.getFont(requireContext(), R.font.din_comp_bold)
                }
            }

        val alphaAnimator =
            ObjectAnimator.ofFloat(value, View.ALPHA, 1f, 0f).apply {
                duration = SIZE_ANIMATION_DURATION
                // Hides the value once the fade finishes or is cancelled, so an empty field does
                // not keep its space as a transparent view.
                addListener(HideOnAnimationEndListener(value))
            }

        currentAnimatorSet =
            AnimatorSet().apply {
                // The size change and the fade start together and run for the same 200 ms.
                play(sizeAnimator).with(alphaAnimator)
                start()
            }
    }

    /**
     * Opens a field: the label moves to the smaller label dimension in the regular font, and the
     * value is made visible and fades from 0 to 1.
     */
    private fun animateLabelsIn(
        label: TextView,
        value: TextView
    ) {
        // Ending a running fade-out here fires its hide listener before setVisible(true) below.
        // Reversing these two steps would leave the value hidden.
        currentAnimatorSet?.end()
        val sizeAnimator =
            ValueAnimator.ofFloat(
                label.textSize,
                this.resources.getDimensionPixelSize(R.dimen.global_calendar_text_size_label).toFloat()
            ).apply {
                duration = SIZE_ANIMATION_DURATION
                addUpdateListener {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.animatedValue as Float)
                    label.typeface = ResourcesCompat.getFont(requireContext(), R.font.din_comp)
                }
            }
        // Kept so cancelAnimations can reach it.
        labelSizeAnimator = sizeAnimator

        // Must come before the fade, since a previous animateLabelsOut hid this view.
        value.setVisible(true)
        val alphaAnimator =
            ObjectAnimator.ofFloat(value, View.ALPHA, 0.0f, 1.0f).apply {
                duration = SIZE_ANIMATION_DURATION
            }

        currentAnimatorSet =
            AnimatorSet().apply {
                play(sizeAnimator).with(alphaAnimator)
                start()
            }
    }

    /**
     * Only forwards to the view model; any screen change arrives back through selectionChanges.
     */
    override fun updateCheckInDate(date: LocalDate?) {
        viewModel.setCheckInDate(date)
    }

    /**
     * Like updateCheckInDate, this only forwards to the view model.
     */
    override fun updateUpsellInformation(upsellSelectionInformation: UpsellSelectionInformation) {
        viewModel.setUpsellInformation(upsellSelectionInformation)
    }

    /**
     * Handles four transitions. From null to a date it sets the text and animates the label in;
     * from one date to another it cross-fades the text; an equal date does nothing; and from a
     * date to null it animates out. Dates use the MEDIUM localized style of the default locale.
     */
    private fun updateCheckIn(date: LocalDate?) {
        if (date != null) {
            when {
                checkInDate == null -> {
                    requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_value).text =
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date)
                    animateLabelsIn(
                        label = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_label),
                        value = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_value)
                    )
                    checkInDate = date
                }
                checkInDate != date -> {
                    requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_value).animateTextChange(
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date)
                    )
                    checkInDate = date
                }
            }
        } else {
            // The text is cleared even when no date was shown, so the value fades out empty.
            requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_value).text = null
            if (checkInDate != null) {
                animateLabelsOut(
                    label = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_label),
                    value = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_in_value)
                )
                checkInDate = null
            }
        }
    }

    /**
     * Mirrors updateCheckIn on the check-out views, with checkOutDate as the remembered state.
     */
    private fun updateCheckOut(date: LocalDate?) {
        if (date != null) {
            when {
                checkOutDate == null -> {
                    requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_value).text =
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date)
                    animateLabelsIn(
                        label = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_label),
                        value = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_value)
                    )
                    checkOutDate = date
                }
                checkOutDate != date -> {
                    requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_value).animateTextChange(
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(date)
                    )
                    checkOutDate = date
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_value).text = null
            if (checkOutDate != null) {
                animateLabelsOut(
                    label = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_label),
                    value = requireView().findViewById<TextView>(R.id.upsell_date_picker_check_out_value)
                )
                checkOutDate = null
            }
        }
    }

    // Fades the text out, swaps it and fades it back in
    private fun TextView.animateTextChange(info: String) {
        // Each half takes 100 ms, and the text is swapped in the end action, so the change is
        // never visible at full opacity.
        animate().setDuration(100L).alpha(0f).withEndAction {
            text = info
            animate().setDuration(100L).alpha(1f).start()
        }.start()
    }

    /**
     * Formats the total for the view model's locale. The label only fades to a new text when the
     * string differs and is non-null, and the breakdown button is shown only when both ends of the
     * range are set.
     */
    private fun updatePrice(selection: UpsellSelectionInformation) {
        val priceBreakdown = selection.calculatePrice()
        val newTotalPrice = priceBreakdown.toFormattedPrice(viewModel.locale)
        val isPriceTheSame = (newTotalPrice == lastTotalPrice)
        if (!isPriceTheSame && newTotalPrice != null) {
            requireView()
                .findViewById<TextView>(R.id.upsell_activity_details_total_pay_value_label)
                .animateTextChange(newTotalPrice)
            lastTotalPrice = newTotalPrice
        }
        val detailsButton =
            requireView().findViewById<View>(R.id.upsell_activity_details_price_breakdown_open_button)
        if (selection.selectedStart != null && selection.selectedEnd != null) {
            detailsButton.show()
        } else {
            detailsButton.hide()
        }
    }

    private fun updateExtraNights(selection: UpsellSelectionInformation?) {
        val days =
            selection?.takeIf { it.selectedEnd != null && it.selectedStart != null }?.let {
                DateUtils.daysBetween(it.selectedStart!!, it.selectedEnd!!)
            }
        val totalNightsSelected = days ?: selection?.bookingInformation?.duration ?: 0
        val totalIncludedNights = selection?.bookingInformation?.duration ?: 0

        // Never negative: with 2 included nights and daysBetween returning 4 this gives 2, and
        // with daysBetween returning 1 it gives 0.
        val extraNights = (totalNightsSelected - totalIncludedNights).coerceAtLeast(0)
        val extraNightsView =
            requireView().findViewById<View>(R.id.upsell_date_picker_extra_nights)
        val extraNightsText = extraNightsView.findViewById<TextView>(R.id.upsell_calendar_included_component_text)
        // Builds the extra nights label text followed by a space and the count, for example the
        // label text then 2.
        extraNightsText.text = getString(R.string.extra_nights) + " " + extraNights
        // Any extra night switches to the white icon, the extra nights background and the selected
        // text color; 0 restores the plain style.
        if (extraNights > 0) {
            extraNightsView
                .findViewById<ImageView>(R.id.upsell_calendar_included_component_icon)
                .setImageResource(R.drawable.ic_sleepy_moon_white)
            extraNightsView.setBackgroundResource(R.drawable.rectangle_rounded_with_extra_nights)
            extraNightsText.setTextColor(
                resources.getColor(
                    R.color.calendarSelectedText,
                    null
                )
            )
        } else {
            extraNightsView
                .findViewById<ImageView>(R.id.upsell_calendar_included_component_icon)
                .setImageResource(R.drawable.ic_sleepy_moon)
            extraNightsView.setBackgroundResource(R.drawable.rectangle_rounded_no_extra_nights)
            extraNightsText.setTextColor(
                resources.getColor(
                    R.color.calendarExtraNightsText,
                    null
                )
            )
        }
    }

    /**
     * Tints the included nights box by booking kind and availability, and writes the included
     * nights text, in singular or plural form, from the booking duration.
     */
    private fun updateIncludedNights(selection: UpsellSelectionInformation?) {
        val includedNightsView = requireView().findViewById<View>(R.id.upsell_date_picker_included_nights)

        includedNightsView.setBackgroundResource(R.drawable.rectangle_rounded_included_nights)

        val bedBank = selection?.isBedBankActivity() ?: false
        // True only when a start date is set and checkAvailability marks it UNAVAILABLE. A null
        // start gives null here, which never equals UNAVAILABLE.
        val isOnlyOneNight = selection?.selectedStart?.let { checkAvailability(selection, it) } == DateAvailability.Status.UNAVAILABLE
        val showTentativeAvailability = selection?.let { calculateAvailabilityStatus(it) }

        // Checked in order: a bed bank always uses the primary color, an unavailable start uses
        // the instant booking color, and otherwise a set start is colored by its availability
        // status. Provisional and unavailable statuses get their own colors, and everything else
        // falls back to the instant booking color.
        val boxColor =
            when {
                bedBank -> R.color.colorPrimary
                isOnlyOneNight -> R.color.colorInstantBooking
                selection?.selectedStart != null -> {
                    when (showTentativeAvailability) {
                        DateAvailability.Status.PROVISIONAL -> R.color.calendarProvisionalSelected
                        DateAvailability.Status.UNAVAILABLE -> R.color.calendarUnavailableSelected
                        else -> R.color.colorInstantBooking
                    }
                }
                else -> {
                    R.color.colorInstantBooking
                }
            }
        // A tinted copy of the rounded drawable replaces the background set above, so the tint is
        // what ends up on screen.
        val background = requireContext().getDrawable(R.drawable.rectangle_rounded_included_nights)
        background?.setTint(ContextCompat.getColor(requireContext(), boxColor))

        requireView().findViewById<View>(R.id.upsell_date_picker_included_nights)
            .background = background

        requireView().findViewById<View>(R.id.upsell_date_picker_included_nights)
            .findViewById<ImageView>(R.id.upsell_calendar_included_component_icon)
            .setImageResource(R.drawable.ic_included_nights)

        val numberOfNights = selection?.bookingInformation?.duration ?: 0
        val nightsText =
            when {
                // A missing duration counts as 0 and uses the singular text; for example, 3 nights
                // fills nights_number in first_nights with 3.
                numberOfNights <= 1 -> getString(R.string.first_night)
                numberOfNights > 1 -> getString(R.string.first_nights).placeholder("nights_number", numberOfNights.toString())
                else -> ""
            }

        includedNightsView.findViewById<TextView>(R.id.upsell_calendar_included_component_text).apply {
            text = getString(R.string.partner_calendar_included) + " " + nightsText
            setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        }
    }

    /**
     * Appends the listener to the list for that view, creating the list on first use. Repeated
     * registrations for the same view all stay in the list and are removed together by
     * removeGlobalLayoutListeners.
     */
    private fun addGlobalLayoutListener(
        keyView: View,
        viewTreeObserver: ViewTreeObserver.OnGlobalLayoutListener
    ) {
        Logger.debug(TAG, "addTo listOfRefs $listenersByView, keyView($keyView) -> $viewTreeObserver")
        listenersByView[keyView]?.let {
            it += viewTreeObserver
            listenersByView[keyView] = it
        } ?: run {
            listenersByView[keyView] = mutableListOf(viewTreeObserver)
        }
    }

    /**
     * Removes each recorded listener from the view's current ViewTreeObserver and then forgets the
     * view. A view with no entry is a no-op.
     */
    private fun removeGlobalLayoutListeners(keyView: View) {
        Logger.debug(TAG, "clean listOfRefs $listenersByView")
        listenersByView[keyView]?.forEach { value ->
            keyView.viewTreeObserver?.removeOnGlobalLayoutListener(value)
        }
        listenersByView.remove(keyView)
    }

    /**
     * Applies the layout that depends on the selection kind; in the shown code, only
     * loadCalendarFragment calls it, once, when the calendar is loaded.
     */
    private fun updateSelection(selection: UpsellSelectionInformation?) {
        updateNightsViews(selection)
        updateCtaText(selection)
        setWeekdayTitles()
    }

    /**
     * The toolbar gets the partner height whenever a duration exists. The five nights views are
     * then shown, hidden or shown without the extra nights box, depending on whether extra nights
     * are enabled and whether this is a bed bank.
     */
    private fun updateNightsViews(selection: UpsellSelectionInformation?) {
        // A null selection also counts as having no duration, so global mode uses the global
        // toolbar height.
        val hasValidDuration = selection?.bookingInformation?.duration != null
        // Null when there is no selection. The branches below tell null apart from false.
        val hasExtraNightsEnabled = selection?.areExtraNightsEnabled
        val isBedBankActivity = selection?.isBedBankActivity() == true
        val listOfNightsViews =
            listOf(
                requireView().findViewById<View>(R.id.upsell_date_picker_check_in_separator),
                requireView().findViewById<View>(R.id.upsell_date_picker_check_out_label),
                requireView().findViewById<View>(R.id.upsell_date_picker_check_out_value),
                requireView().findViewById<View>(R.id.upsell_date_picker_included_nights),
                requireView().findViewById<View>(R.id.upsell_date_picker_extra_nights)
            )

        val toolBar = requireView().findViewById<View>(R.id.upsell_date_picker_check_in_toolbar)
        val layoutParams =
            requireView()
                .findViewById<View>(R.id.upsell_date_picker_check_in_toolbar)
                .layoutParams

        layoutParams.height =
            this@UpsellDatePickerFragment.resources.getDimensionPixelSize(
                when {
                    hasValidDuration -> R.dimen.partner_calendar_toolbar_height
                    else -> R.dimen.global_calendar_toolbar_height
                }
            )

        toolBar.layoutParams = layoutParams

        val extraNightsView = requireView().findViewById<View>(R.id.upsell_date_picker_extra_nights)
        when {
            // Extra nights on a non bed bank: every nights view is shown, and a layout listener
            // keeps both nights labels at one size.
            hasExtraNightsEnabled == true && !isBedBankActivity -> {
                listOfNightsViews.forEach { view ->
                    view.show()
                }
                val includedNightsTextView =
                    requireView()
                        .findViewById<View>(R.id.upsell_date_picker_included_nights)
                        .findViewById<TextView>(R.id.upsell_calendar_included_component_text)

                // Keeps the included and extra nights labels at the same (smallest) text size
                val listener =
                    includedNightsTextView.onGlobalLayout {
                        view?.findViewById<View>(R.id.upsell_date_picker_included_nights)?.let { includedNetView ->
                            view?.findViewById<View>(R.id.upsell_date_picker_extra_nights)
                                ?.let { extraNightsView ->
                                    val includedNetViewTextSize =
                                        includedNetView
                                            .findViewById<TextView>(R.id.upsell_calendar_included_component_text)
                                            .getTextSize()
                                    val extraNightsViewTextSize =
                                        extraNightsView
                                            .findViewById<TextView>(R.id.upsell_calendar_included_component_text)
                                            .getTextSize()
                                    // Sizes only change while they differ. Autosizing is turned
                                    // off first with type 0, no autosizing, so it cannot resize
                                    // the labels again, and then both are set to the smaller pixel
                                    // size, for example 14 px and 11 px both become 11 px. The
                                    // next layout finds them equal and leaves them alone.
                                    if (includedNetViewTextSize != extraNightsViewTextSize) {
                                        val lowestSize =
                                            min(
                                                includedNetViewTextSize,
                                                extraNightsViewTextSize
                                            )
                                        TextViewCompat.setAutoSizeTextTypeWithDefaults(
                                            extraNightsView
                                                .findViewById<TextView>(R.id.upsell_calendar_included_component_text),
                                            0
                                        )
                                        TextViewCompat.setAutoSizeTextTypeWithDefaults(
                                            includedNetView
                                                .findViewById<TextView>(R.id.upsell_calendar_included_component_text),
                                            0
                                        )
                                        extraNightsView
                                            .findViewById<TextView>(R.id.upsell_calendar_included_component_text)
                                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, lowestSize)
                                        includedNetView
                                            .findViewById<TextView>(R.id.upsell_calendar_included_component_text)
                                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, lowestSize)
                                    }
                                }
                        }
                    }

                // Recorded so clearCalendarState can detach it.
                addGlobalLayoutListener(
                    includedNightsTextView,
                    listener
                )
            }
            // Reached only with a null flag, meaning no selection, as in global mode; all nights
            // views are hidden.
            hasExtraNightsEnabled != false && !isBedBankActivity -> {
                listOfNightsViews.forEach { view -> view.hide() }
            }
            else -> {
                // Extra nights off, or a bed bank: the check-out and included views are shown
                // without the extra nights box, which also has autosizing turned off.
                listOfNightsViews.filter { it != extraNightsView }.forEach { view -> view.show() }
                extraNightsView.hide()
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    extraNightsView
                        .findViewById<TextView>(R.id.upsell_calendar_included_component_text),
                    0
                )
            }
        }
    }

    /**
     * Picks the CTA text by kind. A bed bank sets the CTA guideline to 0 and hides the stay group;
     * without a duration only the stay group is hidden; otherwise the partner text is used. The
     * footer is always shown, and the popover container is visible only when a duration exists.
     */
    private fun updateCtaText(selection: UpsellSelectionInformation?) {
        val isBedBankActivity = selection?.isBedBankActivity() == true
        val hasValidDuration = selection?.bookingInformation?.duration != null
        when {
            isBedBankActivity -> {
                requireView()
                    .findViewById<Guideline>(R.id.upsell_activity_details_cta_guideline)
                    .setGuidelinePercent(0f)
                requireView()
                    .findViewById<View>(R.id.upsell_activity_details_action_bar_stay_group)
                    .hide()
                requireView()
                    .findViewById<Button>(R.id.upsell_activity_details_cta_button)
                    .text =
                    getString(R.string.bed_banks_calendar_check_availability)
            }
            !hasValidDuration -> {
                requireView()
                    .findViewById<View>(R.id.upsell_activity_details_action_bar_stay_group)
                    .hide()
                requireView()
                    .findViewById<Button>(R.id.upsell_activity_details_cta_button)
                    .text =
                    getString(R.string.calendar_button)
            }
            else -> {
                requireView()
                    .findViewById<Button>(R.id.upsell_activity_details_cta_button)
                    .text =
                    getString(R.string.partner_calendar_button)
            }
        }
        requireView()
            .findViewById<View>(R.id.upsell_footer_bottom_bar)
            .show()
        requireView()
            .findViewById<View>(R.id.upsell_date_picker_footer_popover_container)
            .setVisible(hasValidDuration)
    }

    /**
     * DayOfWeek numbers 1 to 7 run from Monday to Sunday, and each header gets the narrow name in
     * the view model's locale, for example M for Monday in English.
     */
    private fun setWeekdayTitles() {
        val locale = viewModel.locale
        requireView()
            .findViewById<View>(R.id.upsell_date_picker_months)
            .run {
                findViewById<TextView>(R.id.upsell_calendar_monday_title).text =
                    DayOfWeek.of(1).getDisplayName(TextStyle.NARROW, locale)
                findViewById<TextView>(R.id.upsell_calendar_tuesday_title).text =
                    DayOfWeek.of(2).getDisplayName(TextStyle.NARROW, locale)
                findViewById<TextView>(R.id.upsell_calendar_wednesday_title).text =
                    DayOfWeek.of(3).getDisplayName(TextStyle.NARROW, locale)
                findViewById<TextView>(R.id.upsell_calendar_thursday_title).text =
                    DayOfWeek.of(4).getDisplayName(TextStyle.NARROW, locale)
                findViewById<TextView>(R.id.upsell_calendar_friday_title).text = DayOfWeek.of(5).getDisplayName(TextStyle.NARROW, locale)
                findViewById<TextView>(R.id.upsell_calendar_saturday_title).text =
                    DayOfWeek.of(6).getDisplayName(TextStyle.NARROW, locale)
                findViewById<TextView>(R.id.upsell_calendar_sunday_title).text = DayOfWeek.of(7).getDisplayName(TextStyle.NARROW, locale)
            }
    }

    /**
     * With a selection, a bed bank gets the bed banks calendar, and otherwise the calendar depends
     * on areExtraNightsEnabled. Without a selection, the simple calendar opens at the start of the
     * global date, with no duration and the last bookable day.
     */
    private fun loadCalendarFragment() {
        val calendarFragment =
            upsellInformation?.let { selectionInformation ->
                when {
                    selectionInformation.isBedBankActivity() -> UpsellBedBanksCalendarFragment.newInstance(selectionInformation = selectionInformation)
                    selectionInformation.areExtraNightsEnabled -> UpsellWithExtraNightsBookingCalendarFragment.newInstance(selectionInformation)
                    else -> UpsellNoExtraNightsBookingCalendarFragment.newInstance(selectionInformation)
                }
            }
                ?: UpsellSimpleCalendarFragment.newInstance(
                    selectedDate = globalInformation?.atStartOfDay(),
                    duration = null,
                    lastDayAvailableToBook = lastDayAvailableToBook,
                    locale = viewModel.locale
                )

        // Uses commit rather than commitAllowingStateLoss, so it has to run while the state is not
        // yet saved.
        childFragmentManager
            .beginTransaction()
            .replace(
                requireView().findViewById<FrameLayout>(R.id.upsell_date_picker_calendar_container).id,
                calendarFragment
            )
            .commit()

        // checkInDate and checkOutDate start as null, so any preset start or end animates its
        // label in.
        if (upsellInformation != null) {
            updateSelection(upsellInformation)
            updateCheckIn(upsellInformation?.selectedStart)
            updateCheckOut(upsellInformation?.selectedEnd)
        } else {
            updateSelection(null)
            // With null, these give the instant booking color, the singular included text and 0
            // extra nights, on views updateSelection(null) has just hidden.
            updateIncludedNights(upsellInformation)
            updateExtraNights(upsellInformation)
            updateCheckIn(globalInformation)
            updateCheckOut(null)
        }
    }

    /**
     * Sets the status bar color and light status bar flag, then pads the header by the top system
     * inset each time insets are dispatched. requestApplyInsets asks for that dispatch.
     */
    private fun setupWindowInsets(view: View) {
        ViewCompat.requestApplyInsets(view)
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        // Assigning this replaces any other systemUiVisibility flags set on this view.
        view.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        view.setOnApplyWindowInsetsListener { _, insets ->
            val header =
                requireView().findViewById<View>(R.id.upsell_date_picker_constraint_layout)
            header.setPadding(top = insets.systemWindowInsetTop)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /**
     * The root view is passed in here, and the insets setup uses it directly.
     */
    override fun onViewCreated(view: View) {
        setupWindowInsets(view)
    }

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_activities_detail_upsell_date_picker, container, false)
}
