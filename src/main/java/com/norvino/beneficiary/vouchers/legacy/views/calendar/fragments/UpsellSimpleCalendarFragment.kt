/*
 * Shows a vertically scrolling list of calendar months for picking a start date, and holds the
 * styling rules for the day, week and month views in that list. Arguments packed by newInstance
 * are unpacked in onCreate. onCreateView sets the day decorator, and onViewCreated then hands it
 * to a CalendarAdapter, installs a LinearLayoutManager, jumps to the selected month and attaches a
 * scroll listener. A date reported to onDateSelection is marked in the adapter, scrolled toward
 * and passed to the parent listener. That same parent also receives every vertical scroll offset.
 */
package com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarMonthView
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarWeekView
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener as CustomerDetailsViewModel
import listeners.ParentListener
import dates.monthSpanTo
import com.norvino.smartboxbeneficiary.views.calendar.adapters.CalendarAdapter
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import com.norvino.smartboxbeneficiary.R.color as ColorRes
import com.norvino.smartboxbeneficiary.R.dimen as DimenRes
import com.norvino.smartboxbeneficiary.R.id as IdRes
import com.norvino.smartboxbeneficiary.R.layout as LayoutIds
import utils.ColorBinder
import utils.CalendarUtils
import com.norvino.smartboxbeneficiary.system.recyclerhelpers.SlowerSmoothScroller as SnapSmoothScroller
import java.util.Locale

/**
 * Serves as both the selection listener and the day decorator given to its own CalendarAdapter, so
 * selection, selectability and day styling all come back into this fragment.
 */
open class UpsellSimpleCalendarFragment : BaseFragment(), CustomerDetailsViewModel,
    CalendarDayView.CalendarDayViewDecorator {

    /**
     * Preselected start date from the arguments; null makes the initial jump land on position 0.
     */
    private var selectedDate: LocalDateTime? = null
    private var locale: Locale? = null
    /**
     * Last bookable day, inclusive; both isDateSelectable and decorateDate compare against it.
     */
    lateinit var lastDayAvailableToBook: LocalDate

    private lateinit var calendarAdapter: CalendarAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Set to this in onCreateView so it is already non-null when onViewCreated passes it to the
     * adapter.
     */
    private var dayCallback: CalendarDayView.CalendarDayViewDecorator? = null

    /**
     * Length of the selection in days, default 1; a selection spans the start date plus duration −
     * 1 further days.
     */
    var duration = 1

    /**
     * Resolved once on first use: the parent fragment if there is one, otherwise the host context.
     * It is null when that object does not implement ParentListener, and then every notification
     * is skipped.
     */
    private val parentListenerLazy = lazy {
        val parent = parentFragment ?: context
        parent as? ParentListener
    }

    private fun getParentListener() = parentListenerLazy.value

    /**
     * Starts no scroll when the target month is already the first visible item. The cast holds
     * because onViewCreated always installs a LinearLayoutManager.
     */
    private fun smoothScrollToPosition(position: Int) {
        if (isDetached) return
        val context = context ?: return
        if ((layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() != position) {
            layoutManager.startSmoothScroll(SnapSmoothScroller(context).apply { targetPosition = position })
        }
    }

    /**
     * The scrolling runs inside the ColorBinder.bind callback, using the date and duration that
     * callback hands back; i is the adapter position the month is scrolled to.
     */
    private fun scheduleScrollToDate(date: LocalDateTime, view: RecyclerView?) {
        if (isDetached) return
        ColorBinder.bind(date, duration) { _selectedDate, _duration ->
            view?.let { recyclerView ->
                val now = LocalDate.now().withDayOfMonth(1).atStartOfDay()
                val target = _selectedDate.withHour(5)
                val i = CalendarUtils.monthsBetween(now, target)
                // Last day of the selection: a start of 10 March with duration 3 gives 12 March,
                // and with duration 1 it equals the start.
                val finalDate = _selectedDate.plusDays(_duration - 1L)
                // When CalendarUtils.isInRange accepts the start and end, the list goes straight
                // to position i; otherwise the height of the first laid-out child decides.
                if (CalendarUtils.isInRange(_selectedDate, finalDate)) {
                    smoothScrollToPosition(i)
                } else {
                    layoutManager.let { lm ->
                        lm.getChildAt(0)?.let { child ->
                            // A month item clearly shorter than the list: scroll on to the following month
                            if (child.height * 1.2F < recyclerView.height) {
                                // For example, a 500 px month in a 700 px list gives 600 < 700, so
                                // i + 1 is targeted; a 600 px month gives 720, which is not less,
                                // so the plain scroll to i is used.
                                context?.let {
                                    lm.startSmoothScroll(SnapSmoothScroller(it, 1).apply { targetPosition = i + 1 })
                                }
                            } else {
                                smoothScrollToPosition(i)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the list's absolute vertical scroll offset on each scroll event; it is added in
     * onViewCreated and removed in onDestroyView.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            getParentListener()?.onScrollOffsetChanged(recyclerView.computeVerticalScrollOffset())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field keeps its default. A missing or null duration reads back
        // as 1, because getInt returns the given default.
        arguments?.let { args ->
            selectedDate = args.getSerializable(ARG_SELECTED_DATE) as LocalDateTime?
            duration = args.getInt(ARG_SELECTED_DURATION, 1)
            lastDayAvailableToBook = args.getSerializable(ARG_LAST_AVAILABLE_DATE) as LocalDate
            locale = args.getSerializable(ARG_LOCALE) as Locale?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dayCallback = this

        return inflater.inflate(LayoutIds.upsell_calendar_fragment, container, false)
    }

    /**
     * Runs before super so requireView still finds the list, and no scroll offsets reach the
     * parent once the view is gone.
     */
    override fun onDestroyView() {
        requireView().findViewById<RecyclerView>(IdRes.upsell_calendar_months)
            .removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a field because smoothScrollToPosition and scheduleScrollToDate drive scrolling
        // through it.
        layoutManager = LinearLayoutManager(activity)

        calendarAdapter = CalendarAdapter(
            listener = this,
            decorator = dayCallback,
            selectedDate = selectedDate?.toLocalDate(),
            duration = duration
        )

        requireView().findViewById<RecyclerView>(IdRes.upsell_calendar_months).apply {
            adapter = calendarAdapter
        }

        requireView().findViewById<RecyclerView>(IdRes.upsell_calendar_months).apply {
            layoutManager = this@UpsellSimpleCalendarFragment.layoutManager
        }

        // Jumps without animation to the month counted in whole months from the first of the
        // current month to the selected date. For example, 1 April to 20 July gives 3; no
        // selection gives 0.
        requireView().findViewById<RecyclerView>(IdRes.upsell_calendar_months).scrollToPosition(
            selectedDate?.let { LocalDate.now().withDayOfMonth(1).monthSpanTo(it.toLocalDate()).toTotalMonths().toInt() } ?: 0)

        requireView().findViewById<RecyclerView>(IdRes.upsell_calendar_months).apply {
            addOnScrollListener(scrollListener)
        }
    }

    /**
     * Returns when detached or when the date is null. Otherwise the adapter marks the date, the
     * list scrolls toward it and the parent receives it at the start of that day.
     */
    override fun onDateSelection(date: LocalDate?) {
        if (isDetached || date == null) return
        calendarAdapter.selectDate(date)
        scheduleScrollToDate(date.atStartOfDay(), view?.findViewById(IdRes.upsell_calendar_months))
        getParentListener()?.onDateSelected(date.atStartOfDay())
    }

    /**
     * Gives week rows the default margin on the left and right only.
     */
    fun bindWeek(date: LocalDate, view: CalendarWeekView) {
        if (isDetached) {
            return
        }
        view.setPadding(resources.getDimensionPixelSize(DimenRes.default_margin), 0, resources.getDimensionPixelSize(DimenRes.default_margin), 0)
    }

    /**
     * Selectable means strictly after today and no later than lastDayAvailableToBook. With today 1
     * June and a last day of 30 June, 1 June is rejected, 30 June is accepted and 1 July is
     * rejected; the selection position is ignored.
     */
    override fun isDateSelectable(date: LocalDate, selection: CalendarDayView.SelectionRangePosition?): Boolean {
        return date.isAfter(LocalDate.now()) && !lastDayAvailableToBook.isBefore(date)
    }

    override fun decorateDate(date: LocalDate, selection: CalendarDayView.SelectionRangePosition?, view: CalendarDayView) {

        if (isDetached) {
            return
        }

        val now = LocalDate.now()
        // The selection marker is inset by a quarter margin on all sides before any colour is
        // applied.
        val margin = resources.getDimensionPixelSize(DimenRes.quarter_margin)
        view.findViewById<ImageView>(IdRes.calendar_day_background_selection_marker)
            .setPadding(
                margin, margin, margin, margin)

        // A non-null selection position marks a day inside the selection, which gets bold selected
        // text and the primary-colour selection marker instead of the plain marker.
        if (selection != null) {
            view.paintText(ColorRes.calendarSelectedText, CalendarDayView.TextStyle.BOLD)

            view.paintMarker(android.R.color.transparent)
            view.paintSelectionMarker(ColorRes.colorPrimary)
        } else {
            when {
                // Today is checked first, so it keeps its bold text and marker even though
                // isDateSelectable rejects it.
                date.isEqual(now) -> {
                    view.paintText(ColorRes.colorNeutralPlus, CalendarDayView.TextStyle.BOLD)
                    view.paintMarker(ColorRes.colorNeutralMinus5)
                }
                // The remaining days from today through the last bookable day get normal text;
                // past days and later days fall to the dimmed branch.
                !date.isBefore(now) && !date.isAfter(lastDayAvailableToBook) -> {
                    view.paintText(ColorRes.colorNeutralPlus)
                    view.paintMarker(android.R.color.transparent)
                }
                else -> {
                    view.paintText(ColorRes.colorNeutralMinus3)
                    view.paintMarker(android.R.color.transparent)
                }
            }
        }
    }

    /**
     * Hides the weekday-name row and its spacer, then restyles the month title's size, background
     * and bottom-start gravity.
     */
    fun bindMonth(date: LocalDate, view: CalendarMonthView) {
        if (isDetached) {
            return
        }

        view.findViewById<LinearLayout>(IdRes.calendar_month_week_day_name).setVisible(false)

        view.findViewById<Space>(IdRes.calendar_month_week_day_name_space).setVisible(false)
        // getDimensionPixelSize already yields pixels, so the size is applied with COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        view.findViewById<TextView>(IdRes.calendar_month_title)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(DimenRes.upsell_calendar_month_text_size).toFloat()
            )

        view.findViewById<TextView>(IdRes.calendar_month_title)
            .setBackgroundResource(ColorRes.colorNeutralMinus6)

        view.findViewById<TextView>(IdRes.calendar_month_title).gravity = Gravity.START or Gravity.BOTTOM

    }

    companion object {

        private const val ARG_SELECTED_DATE = "UpsellSimpleCalendarFragment.selectedDate"
        private const val ARG_SELECTED_DURATION = "UpsellSimpleCalendarFragment.duration"
        private const val ARG_LOCALE = "UpsellSimpleCalendarFragment.locale"
        private const val ARG_LAST_AVAILABLE_DATE = "UpsellSimpleCalendarFragment.lastDayAvailableToBook"

        /**
         * Packs the arguments under the keys above for onCreate to read back; selectedDate,
         * duration and locale may be null.
         */
        fun newInstance(selectedDate: LocalDateTime?, duration: Int?, lastDayAvailableToBook: LocalDate, locale: Locale?) =
            UpsellSimpleCalendarFragment().apply {
                arguments = bundleOf(
                    ARG_SELECTED_DATE to selectedDate,
                    ARG_SELECTED_DURATION to duration,
                    ARG_LAST_AVAILABLE_DATE to lastDayAvailableToBook,
                    ARG_LOCALE to locale
                )
            }
    }
}
