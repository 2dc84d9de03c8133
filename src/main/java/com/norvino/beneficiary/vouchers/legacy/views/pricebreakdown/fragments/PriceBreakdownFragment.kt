/*
 * Shows a price breakdown screen with sections for included nights, extra nights, a "plus" item
 * and a total, filled from a PriceBreakdownViewModel built from arguments supplied through
 * newInstance. Once the view exists, observeViewModel hands click streams to the view model and
 * observes its state and events. Each new state is rendered section by section against the
 * previously rendered state, so a section is rebound only when its data changed, while absent
 * sections are hidden. Back and close events either pop the fragment or are forwarded to a host
 * activity that implements PriceBreakdownListener.
 */
package com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.clicks
import com.norvino.beneficiary.core.utils.hide
import com.norvino.smartboxbeneficiary.extensions.views.setMargins
import com.norvino.beneficiary.vouchers.legacy.views.base.fragments.BaseStatefulNorvinoViewModelFragment
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownFragmentParameters
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownState
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo.ExtraNightsInfo
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo.IncludedNightsInfo
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo.PlusInfo
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo.TotalInfo
import events.BackEvent
import events.PriceBreakdownEvent
import extensions.setDrawableStart
import java.security.InvalidParameterException
import org.threeten.bp.LocalDate
import utils.PlaceholderUtils
import pricebreakdown.CloseEvent
import pricebreakdown.PriceBreakdownViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory as ViewModelFactory

class PriceBreakdownFragment : BaseStatefulNorvinoViewModelFragment<PriceBreakdownViewModel>() {

    /**
     * Set only while attached to a host implementing PriceBreakdownListener; without one, close
     * events are dropped.
     */
    private var listener: PriceBreakdownListener? = null
    /**
     * Last state rendered, used by the render methods to skip rebinding sections whose data is
     * unchanged.
     */
    private var state = PriceBreakdownState()

    override fun onReset() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener is accepted silently, leaving listener null.
        when (context) {
            is PriceBreakdownListener -> listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resetting the remembered state when the view is recreated makes the next render treat
        // every section as changed, so the fresh layout gets fully bound instead of being skipped
        // by the equality checks.
        state = PriceBreakdownState()
        return inflater.inflate(R.layout.price_breakdown_layout, container, false)
    }

    private fun getFragmentParameters(): PriceBreakdownFragmentParameters {
        // Fails fast with InvalidParameterException when the fragment was created without the
        // bundle that newInstance puts in place.
        return arguments
            ?.getParcelable<PriceBreakdownFragmentParameters>(PRICE_BREAKDOWN_PARAMETERS)
            ?: throw InvalidParameterException("Invalid parameters when opening Price Breakdown Fragment")
    }

    private fun hideExtraNights() {
        view!!.findViewById<View>(R.id.price_breakdown_extra_nights).hide()
    }

    private fun hideIncludedNights() {
        view!!.findViewById<View>(R.id.price_breakdown_included_nights).hide()
    }

    private fun hidePlus() {
        view!!.findViewById<View>(R.id.price_breakdown_plus).hide()
    }

    private fun hideTotal() {
        view!!.findViewById<View>(R.id.price_breakdown_total).hide()
    }

    override fun setupExtraNightsView(view: View) {
        // Each section container reuses the same inner row ids, so lookups go through the section
        // container first to reach the right row.
        val subtitle = this.view!!.findViewById<View>(R.id.price_breakdown_extra_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_subtitle)
        subtitle.setDrawableStart(R.drawable.ic_sleepy_moon)
        this.view!!.findViewById<View>(R.id.price_breakdown_extra_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_subtitle).compoundDrawablePadding =
            resources.getDimensionPixelSize(R.dimen.half_margin)
    }

    override fun observeViewModel() {
        // Both click sources must exist before bindActions, so this runs only after the view has
        // been inflated.
        val closeButtonClicks = view!!.findViewById<View>(R.id.price_breakdown_close_button).clicks()
        val traceSubtitleClicks = view!!.findViewById<View>(R.id.price_breakdown_plus)
            .findViewById<View>(R.id.price_breakdown_included_nights_subtitle).clicks()
        viewModel.bindActions(closeButtonClicks, traceSubtitleClicks)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so the
        // view!! lookups in the render methods run only while a view exists.
        viewModel.state.observe(viewLifecycleOwner, Observer { state -> renderState(state) })
        viewModel.events.observe(viewLifecycleOwner, Observer { event -> handleEvent(event) })
    }

    private fun renderState(state: PriceBreakdownState?) {
        // A null state is ignored and leaves the remembered state untouched.
        state?.let {
            renderToolbar(it)
            renderIncludedNights(it)
            renderExtraNights(it)
            renderPlus(it)
            renderTotal(it)
            // Must run after all render calls, because they compare the incoming state with the
            // previously stored one.
            setState(it)
        }
    }

    private fun handleEvent(event: PriceBreakdownEvent?) {
        // With no else branch, null or any other event type does nothing.
        when (event) {
            BackEvent -> parentFragmentManager.popBackStack()
            CloseEvent -> listener?.onCloseRequested()
        }
    }

    private fun renderToolbar(state: PriceBreakdownState) {
        // Only an actual change of subtitle text touches the toolbar view.
        if (state.toolbarSubtitle != this.state.toolbarSubtitle) {
            setToolbarSubtitle(state.toolbarSubtitle)
        }
    }

    private fun formatDate(date: LocalDate): String {
        return viewModel.formatWithPattern("dd MMM yyyy", date)
    }

    /**
     * Only the start date is shortened here; the end date is always printed in full by formatDate.
     * The first matching check wins: "dd" when both dates share month and year, then "dd MMM" when
     * they share the year, otherwise the full "dd MMM yyyy".
     */
    private fun formatDateRange(start: LocalDate, end: LocalDate): String {
        // With both dates in the same month and year only the start day is shown, so start on the
        // 3rd and end on the 7th give "03" for the start, next to the end date printed in full by
        // formatDate.
        return when {
            end.monthValue == start.monthValue && end.year == start.year -> viewModel.formatWithPattern("dd", start)
            end.year == start.year -> viewModel.formatWithPattern("dd MMM", start)
            else -> viewModel.formatWithPattern("dd MMM yyyy", start)
        }
    }

    private fun renderExtraNights(state: PriceBreakdownState) {
        // Elvis binds tighter than !=, so a missing extraNights, missing price or zero price all
        // compare as 0 and hide the section.
        if (state.extraNights?.price?.value ?: 0.0F != 0.0F) {
            state.extraNights?.let { if (it != this.state.extraNights) bindExtraNights(it) }
        } else {
            hideExtraNights()
        }
    }

    /**
     * Hiding runs on every render with null data, while binding runs only when the info differs
     * from the last rendered value.
     */
    private fun renderIncludedNights(state: PriceBreakdownState) {
        state.includedNights.let {
            when (it) {
                null -> hideIncludedNights()
                else -> if (it != this.state.includedNights) bindIncludedNights(it)
            }
        }
    }

    private fun renderPlus(state: PriceBreakdownState) {
        state.plus.let {
            when (it) {
                null -> hidePlus()
                else -> if (it != this.state.plus) bindPlus(it)
            }
        }
    }

    private fun renderTotal(state: PriceBreakdownState) {
        state.total.let {
            when (it) {
                null -> hideTotal()
                else -> if (it != this.state.total) bindTotal(it)
            }
        }
    }

    /**
     * Stores the rendered state as the baseline for the next diff.
     */
    private fun setState(state: PriceBreakdownState) {
        this.state = state
    }

    private fun bindExtraNights(extraNights: ExtraNightsInfo) {
        // Made visible first because an earlier render may have hidden this section.
        view!!.findViewById<View>(R.id.price_breakdown_extra_nights).visibility = View.VISIBLE
        val title = view!!.findViewById<View>(R.id.price_breakdown_extra_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_title)
        val subtitle = view!!.findViewById<View>(R.id.price_breakdown_extra_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_subtitle)
        val price = view!!.findViewById<View>(R.id.price_breakdown_extra_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_price)

        title.setText(R.string.price_breakdown_upsell_title)
        // The start date is shortened relative to the end date, so together they read as one
        // range.
        val dateFrom = formatDateRange(extraNights.startDate, extraNights.endDate)
        val dateTo = formatDate(extraNights.endDate)

        // One night uses the singular string with only the two date placeholders, a count of zero
        // or less hides the section, and any larger count uses the plural string with the number
        // inserted as text.
        when (val extraNightsNumber = extraNights.numberOfExtraNights) {
            1 -> {
                val source: String = getString(R.string.price_breakdown_upsell_night)
                val pairs = arrayOf("date_from" to dateFrom, "date_to" to dateTo)
                subtitle.text = PlaceholderUtils.replacePlaceholders(source, *pairs)
            }
            in Int.MIN_VALUE..0 -> {
                // The price below is still written into the hidden row.
                hideExtraNights()
            }
            else -> {
                val source: String = getString(R.string.price_breakdown_upsell_nights)
                val pairs = arrayOf(
                    "extra_nights_number" to extraNightsNumber.toString(),
                    "date_from" to dateFrom,
                    "date_to" to dateTo
                )
                subtitle.text = PlaceholderUtils.replacePlaceholders(source, *pairs)
            }
        }
        // Runs for every branch above, including the hidden one.
        price.text = viewModel.formatPrice(extraNights.price)
    }

    private fun bindIncludedNights(includedNights: IncludedNightsInfo) {
        view!!.findViewById<View>(R.id.price_breakdown_included_nights).visibility = View.VISIBLE
        val title = view!!.findViewById<View>(R.id.price_breakdown_included_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_title)
        val subtitle = view!!.findViewById<View>(R.id.price_breakdown_included_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_subtitle)
        val price = view!!.findViewById<View>(R.id.price_breakdown_included_nights)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_price)

        val dateFrom = formatDateRange(includedNights.startDate, includedNights.endDate)
        val dateTo = formatDate(includedNights.endDate)

        title.setText(R.string.price_breakdown_included_title)

        // Same branching as for extra nights: singular text for exactly one, hide for zero or
        // fewer, and plural text with the count otherwise.
        when (val includedNightsNumber = includedNights.numberOfIncludedNights) {
            1 -> {
                val source: String = getString(R.string.price_breakdown_included_night)
                val pairs = arrayOf("date_from" to dateFrom, "date_to" to dateTo)
                subtitle.text = PlaceholderUtils.replacePlaceholders(source, *pairs)
            }
            in Int.MIN_VALUE..0 -> {
                // Since this section is made visible at the top of the method, a non-positive
                // count ends with it hidden again.
                hideIncludedNights()
            }
            else -> {
                val source: String = getString(R.string.price_breakdown_included_nights)
                val pairs = arrayOf(
                    "included_nights_number" to includedNightsNumber.toString(),
                    "date_from" to dateFrom,
                    "date_to" to dateTo
                )
                subtitle.text = PlaceholderUtils.replacePlaceholders(source, *pairs)
            }
        }
        price.text = viewModel.formatPrice(includedNights.price)
    }

    private fun setToolbarSubtitle(subtitle: String?) {
        val subTitle = view!!.findViewById<TextView>(R.id.price_background_toolbar_sub_title)

        subTitle.text = subtitle
    }

    private fun bindPlus(plus: PlusInfo) {
        // Unlike the nights sections, this one has no count check, so it is shown whenever plus
        // info is present.
        view!!.findViewById<View>(R.id.price_breakdown_plus).visibility = View.VISIBLE
        val title = view!!.findViewById<View>(R.id.price_breakdown_plus)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_title)
        val subtitle = view!!.findViewById<View>(R.id.price_breakdown_plus)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_subtitle)
        val price = view!!.findViewById<View>(R.id.price_breakdown_plus)
            .findViewById<TextView>(R.id.price_breakdown_included_nights_price)

        title.setDrawableStart(R.drawable.ic_oob_usp_icon)
        title.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.half_margin)
        val source: String = getString(R.string.price_breakdown_plus_title)
        // The brand placeholder in the title string is filled with this fixed value.
        val pairs = arrayOf("brand" to "ExampleBrand")
        title.text = PlaceholderUtils.replacePlaceholders(source, *pairs)
        subtitle.setText(R.string.price_breakdown_plus_details)
        // The subtitle is styled in the primary colour, and its click stream is passed to the view
        // model in observeViewModel.
        subtitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        // The offset is the default margin plus the half margin, applied to the subtitle through
        // setMargins.
        val leftMargin =
            resources.getDimensionPixelSize(R.dimen.default_margin) + resources.getDimensionPixelSize(R.dimen.half_margin)
        subtitle.setMargins(leftMargin)
        // Only plusExchangePrice is read from PlusInfo.
        price.text = viewModel.formatPrice(plus.plusExchangePrice)
    }

    private fun bindTotal(total: TotalInfo) {
        view!!.findViewById<View>(R.id.price_breakdown_total).visibility = View.VISIBLE
        val label = view!!.findViewById<View>(R.id.price_breakdown_total)
            .findViewById<TextView>(R.id.price_breakdown_total_label)
        val price = view!!.findViewById<View>(R.id.price_breakdown_total)
            .findViewById<TextView>(R.id.price_breakdown_total_value)
        val people = view!!.findViewById<View>(R.id.price_breakdown_total)
            .findViewById<TextView>(R.id.price_breakdown_total_people_label)
        val stayDuration = view!!.findViewById<View>(R.id.price_breakdown_total)
            .findViewById<TextView>(R.id.price_breakdown_total_stay_label)
        label.setText(R.string.price_breakdown_total_to_pay)
        price.text = viewModel.formatPrice(total.totalPrice)
        // Label and value are joined with a single space, so the count follows the localized label
        // text directly.
        people.text = "${getString(R.string.price_breakdown_people_text)} ${total.numberOfPeople}"
        stayDuration.text =
            "${getString(R.string.price_breakdown_total_stay_text)} ${total.numberOfTotalNights}"
    }

    override fun createViewModel(): PriceBreakdownViewModel {
        // Read before building the factory so missing arguments throw here rather than inside the
        // provider.
        val parameters: PriceBreakdownFragmentParameters = getFragmentParameters()
        // The provider is scoped to this fragment and returns an existing view model if one is
        // present, so the factory lambda runs only when none exists yet.
        return ViewModelProvider(
            this,
            ViewModelFactory {
                PriceBreakdownViewModel(
                    requireActivity().application,
                    parameters
                )
            }
        ).get(PriceBreakdownViewModel::class.java)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference keeps the fragment from holding the host after detaching.
        listener = null
    }

    companion object {
        /**
         * Bundle key shared by newInstance for writing and getFragmentParameters for reading.
         */
        private const val PRICE_BREAKDOWN_PARAMETERS = "PriceBreakdownFragment.PRICE_BREAKDOWN_PARAMETERS"

        /**
         * Creates the fragment with its parameters stored in the arguments bundle, which
         * getFragmentParameters requires before the view model can be created.
         */
        fun newInstance(
            priceBreakdownFragmentParameters: PriceBreakdownFragmentParameters
        ) = PriceBreakdownFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PRICE_BREAKDOWN_PARAMETERS, priceBreakdownFragmentParameters)
            }
        }
    }

    /**
     * Implemented by the host activity so a CloseEvent can be forwarded as onCloseRequested.
     */
    interface PriceBreakdownListener {
        fun onCloseRequested()
    }
}
