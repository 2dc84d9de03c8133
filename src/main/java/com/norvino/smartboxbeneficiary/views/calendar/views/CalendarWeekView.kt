/*
 * Draws one Monday-to-Sunday row of the month grid from the calendar_week layout inflated into
 * this view. setup finds the week around the given date and hides the whole row when that week
 * belongs to another month. Otherwise it passes each of the seven day cells its date, or null for
 * days outside the month, together with its place in the selected range. listener and decorator
 * are passed on to all seven cells.
 */
package com.norvino.smartboxbeneficiary.views.calendar.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.Month
import org.threeten.bp.temporal.ChronoUnit

class CalendarWeekView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.inflate(context)
    }

    constructor(context: Context) : super(context) {
        this.inflate(context)
    }

    private fun inflate(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.calendar_week, this, true)
    }

    /**
     * Built on first use and then reused, so it must not be read before inflate has added the
     * seven cells.
     */
    private val dayViews by lazy { listOf(
            findViewById<CalendarDayView>(R.id.calendar_monday),
            findViewById<CalendarDayView>(R.id.calendar_tuesday),
            findViewById<CalendarDayView>(R.id.calendar_wednesday),
            findViewById<CalendarDayView>(R.id.calendar_thursday),
            findViewById<CalendarDayView>(R.id.calendar_friday),
            findViewById<CalendarDayView>(R.id.calendar_saturday),
            findViewById<CalendarDayView>(R.id.calendar_sunday))
    }

    var listener: DateSelectionListener?
        get() = dayViews.firstOrNull()?.listener
        set(value) { dayViews.forEach { it.listener = value } }

    var decorator: CalendarDayView.CalendarDayViewDecorator?
        get() = dayViews.firstOrNull()?.decorator
        set(value) { dayViews.forEach { it.decorator = value } }

    fun setup(weekDate: LocalDate, month: Month, selectedDate: LocalDate? = null, duration: Int? = null) {
        // with(MONDAY) moves to the Monday of the same Monday-to-Sunday week, so a Wednesday
        // yields the Monday two days earlier.
        val monday = weekDate.with(DayOfWeek.MONDAY)
        // Weeks that start outside the displayed month are hidden
        if (monday.month != month && weekDate.dayOfMonth != 1) {
            findViewById<LinearLayout>(R.id.calendar_week_layout).visibility = View.GONE
        } else {
            fun setupDay(dayOfWeek: DayOfWeek, calendarDayView: CalendarDayView) {
                val dayDate = weekDate.with(dayOfWeek)
                val inMonthDay = if (dayDate.month == month) { dayDate } else { null }
                val selectionPosition = if (selectedDate !== null) {
                    // position counts days from selectedDate to this day, and amount is the range
                    // length, at least 1 even when duration is null, zero or negative. A day is in
                    // the range when 0 ≤ position < amount. With duration 3, the selected day and
                    // the next two get positions 0, 1 and 2, while the third day after gets 3 and
                    // is left out.
                    val position = ChronoUnit.DAYS.between(selectedDate, dayDate).toInt()
                    val amount = Math.max(1, duration ?: 1)
                    if (position >= 0 && amount > position) {
                        CalendarDayView.SelectionRangePosition(position, amount)
                    } else {
                        null
                    }
                } else {
                    null
                }
                calendarDayView.setup(inMonthDay, selectionPosition)
            }
            // Set back to VISIBLE explicitly so that a row hidden by an earlier setup call for
            // another month shows again.
            findViewById<LinearLayout>(R.id.calendar_week_layout).visibility = View.VISIBLE
            setupDay(DayOfWeek.MONDAY, findViewById(R.id.calendar_monday))
            setupDay(DayOfWeek.TUESDAY, findViewById(R.id.calendar_tuesday))
            setupDay(DayOfWeek.WEDNESDAY, findViewById(R.id.calendar_wednesday))
            setupDay(DayOfWeek.THURSDAY, findViewById(R.id.calendar_thursday))
            setupDay(DayOfWeek.FRIDAY, findViewById(R.id.calendar_friday))
            setupDay(DayOfWeek.SATURDAY, findViewById(R.id.calendar_saturday))
            setupDay(DayOfWeek.SUNDAY, findViewById(R.id.calendar_sunday))
        }
    }

    companion object {
        const val TAG = "CalendarWeekView"
    }

}
