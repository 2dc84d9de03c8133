/*
 * Feeds a RecyclerView one month view per position, starting at the current month and running a
 * remotely configured number of months ahead. Each created view gets the listener and decorator
 * once. Each bind passes the month's first day, the shared selected date and the duration.
 * selectDate stores a new selection and rebinds every month so the change shows everywhere.
 */
package com.norvino.smartboxbeneficiary.views.calendar.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarMonthView
import org.threeten.bp.LocalDate

class CalendarAdapter(
    private val listener: DateSelectionListener? = null,
    private val decorator: CalendarDayView.CalendarDayViewDecorator? = null,
    private var selectedDate: LocalDate? = null,
    private val duration: Int? = null
) : RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {
    companion object {
        const val TAG = "CalendarAdapter"
    }

    /**
     * Read once when the adapter is built, so a later remote change leaves this adapter's item
     * count unchanged.
     */
    private val calendarMonthsThreshold =
        FirebaseRemoteConfiguration.getLong("bookingCalendarMonthsThreshold")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = CalendarMonthView(parent.context).also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.listener = listener
            it.decorator = decorator
        }
        Log.v(TAG, "onCreateViewHolder($viewType)")
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val monthDate = getMonthDate(position)
        Log.v(TAG, "onBindViewHolder($monthDate)")
        holder.monthView.setup(monthDate, selectedDate, duration)
    }

    /**
     * A threshold of 6 gives 7 items: the current month plus six ahead.
     */
    override fun getItemCount(): Int =
        calendarMonthsThreshold.toInt() + 1 // To consider the current month also

    /**
     * Anchoring to day 1 avoids month-end clamping; position 2 on any day of March yields May 1st.
     */
    private fun getMonthDate(position: Int): LocalDate =
        LocalDate.now().withDayOfMonth(1).plusMonths(position.toLong())

    fun selectDate(date: LocalDate?) {
        selectedDate = date
        notifyDataSetChanged()
    }

    inner class ViewHolder(val monthView: CalendarMonthView) : RecyclerView.ViewHolder(monthView)
}
