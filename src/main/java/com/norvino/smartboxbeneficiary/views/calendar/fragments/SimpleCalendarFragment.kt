/*
 * Shows a vertically scrolling list of calendar months and passes day picks and scroll offsets up
 * to a parent fragment or activity. Arguments set by newInstance give the first selected date and
 * a stay length. The view setup scrolls to the selected month. Each later pick updates the
 * adapter, scrolls so the chosen range is visible, and then notifies the listener. The scroll
 * helpers share the layout manager created in onViewCreated, so they only work after the view
 * exists.
 */
package com.norvino.smartboxbeneficiary.views.calendar.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.system.recyclerhelpers.SlowerSmoothScroller
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment
import com.norvino.smartboxbeneficiary.views.calendar.CalendarListener
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.calendar.adapters.CalendarAdapter
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

open class SimpleCalendarFragment : BaseFragment(), DateSelectionListener {

    /**
     * The parent fragment is checked before the host context. The listener is null if neither
     * implements CalendarListener, and then callbacks are silently dropped.
     */
    private val listener: CalendarListener? by lazy {
        parentFragment as? CalendarListener ?: context as? CalendarListener
    }

    /**
     * Reads the ISO date string that newInstance writes. It is null when no date was passed.
     */
    private val initialSelectedDate: LocalDate? by lazy{
        arguments?.getString(SELECTED_DATE_KEY)?.let {
            LocalDate.parse(it, DateTimeFormatter.ISO_DATE)
        }
    }

    /**
     * Falls back to 1 when the arguments have no usable duration value.
     */
    val duration: Int? by lazy{
        arguments?.getInt(DURATION_KEY, 1)
    }

    /**
     * Moves both dates to the first of their month before counting, so only calendar-month
     * boundaries count. For example, Jan 31 to Feb 1 gives 1, and Feb 1 to Feb 28 gives 0.
     */
    private fun monthsDifference(firstDate: LocalDateTime, endDate: LocalDateTime): Int {
        val firstMonth = LocalDate.of(firstDate.year, firstDate.monthValue, 1)
        val endMonth = LocalDate.of(endDate.year, endDate.monthValue, 1)
        val period = ChronoUnit.MONTHS.between(firstMonth, endMonth)
        return period.toInt()
    }

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var calendarAdapter: CalendarAdapter
    /**
     * The adapter receives this value in onViewCreated, so a subclass must set it before then.
     */
    protected var decorator: CalendarDayView.CalendarDayViewDecorator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calendar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager = LinearLayoutManager(activity)
        calendarAdapter = CalendarAdapter(this, decorator, initialSelectedDate, duration)
        requireView().findViewById<RecyclerView>(R.id.calendar_months).adapter = calendarAdapter
        requireView().findViewById<RecyclerView>(R.id.calendar_months).addItemDecoration(MarginItemDecoration(16))
        requireView().findViewById<RecyclerView>(R.id.calendar_months).layoutManager = layoutManager

        // The months between the first of the current month and the selected date become the start
        // position. For example, from Mar 1 to May 20 gives 2 months, so position 2. A date in an
        // earlier month gives a negative number, and no date gives 0.
        val months = initialSelectedDate?.let {
            Period.between(LocalDate.now().withDayOfMonth(1), it).toTotalMonths().toInt()
        } ?: 0
        requireView().findViewById<RecyclerView>(R.id.calendar_months).scrollToPosition(months)

        // The listener is added after the first jump.
        requireView().findViewById<RecyclerView>(R.id.calendar_months).addOnScrollListener(onScrollListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.calendar_months).removeOnScrollListener(onScrollListener)
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            listener?.onCalendarScroll(recyclerView.computeVerticalScrollOffset())
        }
    }

    override fun onDateSelection(date: LocalDate?) {
        // The adapter is updated first, then the list scrolls, then the outside listener is told.
        calendarAdapter.selectDate(date)
        scrollIfNecessary(date, requireView().findViewById(R.id.calendar_months))
        listener?.onDateSelection(date)
    }

    private fun scrollIfNecessary(date: LocalDate?, calendarMonths: RecyclerView?) {
        // Does nothing unless both date and duration are present.
        multipleLet(date, duration) { selectedDate, duration ->
            calendarMonths?.let {
                val originDate = LocalDate.now().withDayOfMonth(1).atStartOfDay()
                // Changing the hour cannot change the month, so the result is the same month index
                // as the start of the day.
                val originalDestinationDate = selectedDate.atStartOfDay().withHour(5)
                val currentPosition = monthsDifference(originDate, originalDestinationDate)

                // This is the last day of the stay. For example, Jan 30 with duration 3 ends on
                // Feb 1, which crosses into another month.
                val finalDate = selectedDate.plusDays(duration - 1L)

                if (isSameMonth(selectedDate, finalDate)) {
                    bringToTop(currentPosition)
                } else {
                    (layoutManager.getChildAt(0)?.let { firstElement ->
                        if (firstElement.height * 1.2f < calendarMonths.height) {
                            context?.let { context ->
                                val smoothScroll = SlowerSmoothScroller(context, LinearSmoothScroller.SNAP_TO_END)
                                smoothScroll.targetPosition = currentPosition + 1
                                layoutManager.startSmoothScroll(smoothScroll)
                            }
                        } else {
                            bringToTop(currentPosition)
                        }
                    })
                }
            }
        }
    }

    private fun isSameMonth(selectedDate: LocalDate, finalDate: LocalDate): Boolean {
        if(selectedDate.monthValue == finalDate.monthValue && selectedDate.year == finalDate.year)
            return true
        return false
    }

    private fun bringToTop(currentPosition: Int) {
        context?.let { context ->
            val firstVisibleItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // Skips scrolling when the target month is already the first visible item.
            if(firstVisibleItemPosition != currentPosition) {
                val smoothScroller = SlowerSmoothScroller(context)
                smoothScroller.targetPosition = currentPosition
                layoutManager.startSmoothScroll(smoothScroller)
            }
        }
    }

    companion object {
        const val DURATION_KEY = "SimpleCalendarFragment.duration"
        const val TAG = "SimpleCalendarFragment"
        const val SELECTED_DATE_KEY = "SimpleCalendarFragment.selectedDate"
        /**
         * The date is stored as an ISO string so initialSelectedDate can parse it back.
         */
        fun newInstance(selectedDate: LocalDate? = null, duration: Int? = null) = SimpleCalendarFragment().apply {
            arguments = bundleOf(SELECTED_DATE_KEY to selectedDate?.format(DateTimeFormatter.ISO_DATE), DURATION_KEY to duration)
        }
    }
}
