/*
 * Lays out one month of a calendar as a header row plus six week rows, taken from the
 * calendar_month layout inflated into this view. A caller sets listener and decorator, which are
 * pushed down to every week row, then calls setup with a date in the month to show. setup writes
 * localized weekday and month titles and gives each week row a date seven days further on, along
 * with the month, the selection start and its length. Each row then decides for itself whether it
 * is visible and which of its days are selected.
 */
package com.norvino.smartboxbeneficiary.views.calendar.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.Month
import org.threeten.bp.format.TextStyle

class CalendarMonthView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.inflate(context)
    }

    constructor(context: Context) : super(context) {
        this.inflate(context)
    }

    /**
     * Attaching to this view (attachToRoot true) makes the layout's views its children, so every
     * findViewById below depends on this running in each constructor.
     */
    private fun inflate(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.calendar_month, this, true)
    }

    /**
     * This is a getter, not a cached value: each access looks up all six rows again.
     */
    private val weekViews get() = listOf<CalendarWeekView>(
            findViewById(R.id.calendar_week_0),
            findViewById(R.id.calendar_week_1),
            findViewById(R.id.calendar_week_2),
            findViewById(R.id.calendar_week_3),
            findViewById(R.id.calendar_week_4),
            findViewById(R.id.calendar_week_5))

    /**
     * Reading returns only the first row's listener, while writing sets the same listener on all
     * six rows.
     */
    var listener: DateSelectionListener?
        get() = weekViews.firstOrNull()?.listener
        set(value) { weekViews.forEach { it.listener = value } }

    var decorator: CalendarDayView.CalendarDayViewDecorator?
        get() = weekViews.firstOrNull()?.decorator
        set(value) { weekViews.forEach { it.decorator = value } }

    @SuppressLint("SetTextI18n")
    fun setup(originDate: LocalDate,
              selectedDate: LocalDate? = null,
              duration: Int? = null) {
        Log.v(TAG, "ViewHolderMonth.setup(${originDate} - ${selectedDate}) weeks-> ${weekViews.size}")
        val currentLocale = LanguageManager.selectedLocale

        findViewById<TextView>(R.id.calendar_monday_title).text = DayOfWeek.MONDAY.getDisplayName(TextStyle.SHORT, currentLocale)
        findViewById<TextView>(R.id.calendar_tuesday_title).text = DayOfWeek.TUESDAY.getDisplayName(TextStyle.SHORT, currentLocale)
        findViewById<TextView>(R.id.calendar_wednesday_title).text = DayOfWeek.WEDNESDAY.getDisplayName(TextStyle.SHORT, currentLocale)
        findViewById<TextView>(R.id.calendar_thursday_title).text = DayOfWeek.THURSDAY.getDisplayName(TextStyle.SHORT, currentLocale)
        findViewById<TextView>(R.id.calendar_friday_title).text = DayOfWeek.FRIDAY.getDisplayName(TextStyle.SHORT, currentLocale)
        findViewById<TextView>(R.id.calendar_saturday_title).text = DayOfWeek.SATURDAY.getDisplayName(TextStyle.SHORT, currentLocale)
        findViewById<TextView>(R.id.calendar_sunday_title).text = DayOfWeek.SUNDAY.getDisplayName(TextStyle.SHORT, currentLocale)

        // The displayed month comes from originDate, so originDate must lie inside the month
        // meant, since every row compares its days against it.
        val month = originDate.month
        val year = originDate.year

        // Month & year
        findViewById<TextView>(R.id.calendar_month_title).text = "${month?.getDisplayName(TextStyle.FULL, currentLocale)?.capitalize()} $year"

        // Each week
        weekViews.forEachIndexed { index, calendarWeekView ->
            val weekDate = originDate.plusDays(7L * index)
            Log.v(TAG, "ViewHolderMonth.setup starting week ${index} weekDate-> ${originDate} to ${weekDate}")
            // Row i gets originDate plus 7·i days, so the six rows start 0 to 35 days after
            // originDate. Row 5 stays visible only while its week's Monday still lies in the
            // month.
            calendarWeekView.setup(weekDate, month, selectedDate, duration)
        }
    }

    companion object {
        const val TAG = "CalendarMonthView"
    }

}
