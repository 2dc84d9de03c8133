package com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import callbacks.UpsellDatePickerCallback
import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.checkAvailability
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import org.threeten.bp.LocalDate
import viewmodels.UpsellDatePickerViewModel

/**
 * The calendar of the upsell date picker for a stay with extra nights: a tap picks the check-in,
 * the next one after it the check-out, up to the nights the box includes plus the extra nights
 * allowed; each day shows its availability, the stay shows as picked. The date picker is told of
 * each change.
 */
open class UpsellWithExtraNightsBookingCalendarFragment : UpsellSimpleCalendarFragment() {

    protected lateinit var selection: UpsellSelectionInformation

    private val pickerCallback get() = parentFragment as? UpsellDatePickerCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selection = requireArguments().getParcelable(ARG_SELECTION)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The date picker's view model loads the nights' availability after the calendar shows
        ViewModelProvider(requireParentFragment())[UpsellDatePickerViewModel::class.java].selectionChanges
            .observe(viewLifecycleOwner) { (_, stay) ->
                stay?.let {
                    selection = it
                    view.findViewById<RecyclerView>(R.id.upsell_calendar_months).adapter?.notifyDataSetChanged()
                }
            }
    }

    /** The stay when [date] is tapped: a new check-in, or the check-out of the check-in picked. */
    protected open fun stayFor(date: LocalDate): Pair<LocalDate, LocalDate?> {
        val start = selection.selectedStart
        return if (start == null || selection.selectedEnd != null || !date.isAfter(start)) date to null else start to date
    }

    override fun onDateSelection(date: LocalDate?) {
        if (isDetached || date == null) return
        val (start, end) = stayFor(date)
        selection = selection.copy(selectedStart = start, selectedEnd = end)
        view?.findViewById<RecyclerView>(R.id.upsell_calendar_months)?.adapter?.notifyDataSetChanged()
        pickerCallback?.updateUpsellInformation(selection)
    }

    override fun isDateSelectable(date: LocalDate, selection: CalendarDayView.SelectionRangePosition?): Boolean {
        if (!super.isDateSelectable(date, selection)) return false
        val start = this.selection.selectedStart
        val choosingCheckOut = start != null && this.selection.selectedEnd == null && date.isAfter(start)
        return if (choosingCheckOut) {
            val longest = (this.selection.bookingInformation.duration ?: 0) + this.selection.maxExtraNights
            !date.isAfter(start!!.plusDays(longest.toLong()))
        } else {
            checkAvailability(this.selection, date) != DateAvailability.Status.UNAVAILABLE
        }
    }

    override fun decorateDate(date: LocalDate, selection: CalendarDayView.SelectionRangePosition?, view: CalendarDayView) {
        super.decorateDate(date, null, view)
        val start = this.selection.selectedStart
        val end = this.selection.selectedEnd ?: start
        if (start != null && !date.isBefore(start) && !date.isAfter(end)) {
            view.paintText(R.color.calendarSelectedText, CalendarDayView.TextStyle.BOLD)
            view.paintMarker(R.color.colorPrimary)
        } else if (date.isAfter(LocalDate.now()) && !date.isAfter(lastDayAvailableToBook)) {
            when (checkAvailability(this.selection, date)) {
                DateAvailability.Status.AVAILABLE -> view.paintMarker(R.color.calendarAvailable)
                DateAvailability.Status.PROVISIONAL -> view.paintMarker(R.color.calendarProvisional)
                DateAvailability.Status.UNAVAILABLE -> view.paintText(R.color.colorNeutralMinus3)
                DateAvailability.Status.UNKNOWN -> Unit
            }
        }
    }

    companion object {
        internal const val ARG_SELECTION = "UpsellBookingCalendarFragment.selection"

        fun newInstance(selectionInformation: UpsellSelectionInformation) =
            UpsellWithExtraNightsBookingCalendarFragment().withSelection(selectionInformation)
    }
}

/** The arguments of the simple calendar (first day shown, last bookable day), with the stay. */
private fun <T : UpsellWithExtraNightsBookingCalendarFragment> T.withSelection(selection: UpsellSelectionInformation): T =
    apply {
        arguments = UpsellSimpleCalendarFragment.newInstance(selection.selectedStart?.atStartOfDay(),
            selection.bookingInformation.duration, selection.lastDayAvailableToBook, null).arguments!!
            .apply { putParcelable(UpsellWithExtraNightsBookingCalendarFragment.ARG_SELECTION, selection) }
    }

/**
 * The calendar of the upsell date picker for a stay without extra nights: a tap picks the check-in,
 * and the stay lasts the nights the box includes.
 */
open class UpsellNoExtraNightsBookingCalendarFragment : UpsellWithExtraNightsBookingCalendarFragment() {

    override fun stayFor(date: LocalDate): Pair<LocalDate, LocalDate?> =
        date to date.plusDays((selection.bookingInformation.duration ?: 1).toLong())

    companion object {
        fun newInstance(selectionInformation: UpsellSelectionInformation) =
            UpsellNoExtraNightsBookingCalendarFragment().withSelection(selectionInformation)
    }
}

/**
 * The calendar of the upsell date picker for a bed-bank stay: its check-in is picked, the bed bank
 * gives the nights.
 */
class UpsellBedBanksCalendarFragment : UpsellNoExtraNightsBookingCalendarFragment() {

    companion object {
        fun newInstance(selectionInformation: UpsellSelectionInformation) =
            UpsellBedBanksCalendarFragment().withSelection(selectionInformation)
    }
}
