/*
 * Shows the booking calendar, colouring and gating days by a per-date availability map carried in
 * the fragment arguments. The fragment sets itself as the day decorator at construction, so day
 * views ask it for markers, text style and selectability. A selection on a day that is neither
 * available nor provisional is passed upstream as null.
 */
package com.norvino.smartboxbeneficiary.views.calendar.fragments

import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.state.states.DateAvailability.Status.AVAILABLE
import com.norvino.smartboxbeneficiary.state.states.DateAvailability.Status.PROVISIONAL
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class BookingCalendarFragment : SimpleCalendarFragment(), CalendarDayView.CalendarDayViewDecorator {
    companion object {
        const val TAG = "BookingCalendarFragment"
        private const val AVAILABILITY_KEY = "${TAG}.availability"

        fun newInstance(
            selectedDate: LocalDate? = null,
            duration: Int? = null,
            availability: Map<LocalDate, DateAvailability>
        ) = BookingCalendarFragment().also {
            it.arguments = bundleOf(
                "SimpleCalendarFragment.selectedDate" to selectedDate?.format(DateTimeFormatter.ISO_DATE),
                "SimpleCalendarFragment.duration" to duration,
                AVAILABILITY_KEY to HashMap(availability) // Serializable copy
            )
        }
    }

    /**
     * Lazy because arguments are attached after construction; reading it before they are set fails
     * the !! check.
     */
    private val availability: Map<LocalDate, DateAvailability> by lazy {
        arguments!!.getSerializable(AVAILABILITY_KEY) as Map<LocalDate, DateAvailability>
    }

    init {
        decorator = this
    }

    override fun decorateDate(
        date: LocalDate,
        selectionPosition: CalendarDayView.SelectionRangePosition?,
        view: CalendarDayView
    ) {
        // Marker
        when (availability[date]?.dayStatus) {
            // Days with no entry or another status get no marker.
            AVAILABLE -> view.paintMarker(R.color.calendarAvailable)
            PROVISIONAL -> view.paintMarker(R.color.calendarProvisional)
            else -> {}
        }

        // Text / Selection marker
        if (selectionPosition != null) {
            view.paintText(R.color.calendarSelectedText, CalendarDayView.TextStyle.BOLD)

            // Subtracting the position index steps back from this day, so index 2 on the 12th uses
            // the 10th's stay status; a missing entry falls to the unavailable colour.
            when (availability[date.minusDays(selectionPosition.index.toLong())]?.stayStatus) {
                AVAILABLE -> view.paintSelectionMarker(R.color.calendarAvailableSelected)
                PROVISIONAL -> view.paintSelectionMarker(R.color.calendarProvisionalSelected)
                else ->
                    view.paintSelectionMarker(R.color.calendarUnavailableSelected)
            }
        } else if (date.isAfter(LocalDate.now())) {
            // Unselected future days get the accent colour; today and past days are not painted
            // here.
            view.paintText(R.color.colorAccent)
        }
    }

    /**
     * A day already inside a selection stays selectable; otherwise only available or provisional
     * days are, and a date absent from the map is not.
     */
    override fun isDateSelectable(
        date: LocalDate,
        selectionPosition: CalendarDayView.SelectionRangePosition?
    ) = if (selectionPosition != null) true
    else when (availability[date]?.dayStatus) {
        AVAILABLE, PROVISIONAL -> true
        else -> false
    }

    /**
     * A tap on an unavailable or unknown day reaches the parent as null rather than as that date.
     */
    override fun onDateSelection(date: LocalDate?) =
        super.onDateSelection(
            when (date?.let { availability[it]?.dayStatus }) {
                AVAILABLE, PROVISIONAL -> date
                else -> null
            }
        )
}
