/*
 * Shows a scrolling calendar list where the user picks either one date or a start and end date,
 * then reports the choice to a CalendarHost and leaves the screen. Settings and the current
 * selection are read from saved state first and from arguments second, and written back under the
 * same keys. onCreateView sets this fragment as the day, week and month listener, and
 * setupCalendar then hands those listeners to a CalendarAdapter, so that order of calls is needed.
 * The adapter calls back into bindDayView, isDateSelectable and onDateSelected. In range mode,
 * onDateSelected moves an Idle/Selecting state so that taps alternate between setting a start and
 * setting an end.
 */
package com.norvino.beneficiary.core.calendar

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.core.calendar.view.CalendarDayView
import com.norvino.beneficiary.core.calendar.view.CalendarMonthView
import com.norvino.beneficiary.core.calendar.view.CalendarWeekView
import com.norvino.beneficiary.core.utils.PositionSmoothScroller
import com.norvino.beneficiary.core.utils.applyStyle
import com.norvino.beneficiary.core.utils.bindClick
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setEnabledState
import com.norvino.beneficiary.core.utils.show
import resources.R
import localization.LocaleContextWrapper
import calendarlist.CalendarAdapter
import calendarlist.CalendarHost
import calendarlist.CalendarListener
import extensions.DateDiff
import extensions.DateFormatter
import extensions.StringFormatter
import extensions.letBoth
import pe0.e_2
import pe0.l_2
import language.LanguageManager
import databinding.CalendarFragmentBinding
import org.koin.android.ext.android.inject

/**
 * Implements the adapter and view listener interfaces itself, so the same instance both draws the
 * calendar cells and receives the taps on them.
 */
class CalendarFragment :
    Fragment(),
    CalendarListener,
    CalendarDayView.DayListener,
    CalendarMonthView.MonthListener,
    CalendarWeekView.WeekListener {

    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?. so callbacks
     * arriving outside that window change no views.
     */
    private var binding: CalendarFragmentBinding? = null

    /**
     * Assigned in setupCalendar during onViewCreated; the clear handler and onDateSelected use it,
     * so they must not run before the view is created.
     */
    private lateinit var calendarAdapter: CalendarAdapter

    /**
     * Always given a LinearLayoutManager in setupCalendar, which smoothScrollToPosition depends on
     * when it casts.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * These three point to this fragment only while the view exists, and setupCalendar passes
     * their current values into the adapter.
     */
    private var dayListener: CalendarDayView.DayListener? = null

    private var weekListener: CalendarWeekView.WeekListener? = null

    private var monthListener: CalendarMonthView.MonthListener? = null

    /**
     * A single title puts text in the toolbar and hides the range header; a startTitle and
     * endTitle pair shows the header instead.
     */
    private var title: String? = null

    private var startTitle: String? = null

    private var endTitle: String? = null

    private var selectedStartDate: e_2? = null

    private var selectedEndDate: e_2? = null

    /**
     * Upper limit used by isDateSelectable and bindDayView; when it is null, the adapter receives
     * e_2.q0() in its place.
     */
    private var lastDayAvailableToBook: e_2? = null

    private var infoMessage: String? = null

    // 0: single date, 1: date range
    private var mode: Int = 0

    private val localeProvider: LanguageManager by inject()

    /**
     * Looks at the parent fragment first and the context second, is null when neither implements
     * CalendarHost, and is cached after the first read.
     */
    private val calendarHost: CalendarHost? by lazy {
        (parentFragment ?: context) as? CalendarHost
    }

    // Number of included nights, -1 when there is none
    private var duration: Int = -1

    /**
     * Used only in range mode: Idle means the next tap starts a new range, Selecting means the
     * next tap can become the end date.
     */
    private var selectionState: SelectionState = SelectionState.Idle

    private sealed class SelectionState {
        object Idle : SelectionState()
        object Selecting : SelectionState()
    }

    /**
     * Returns without scrolling when the fragment is detached, has no context, or the target is
     * already the first visible item, which avoids a redundant animation.
     */
    private fun smoothScrollToPosition(position: Int) {
        if (isDetached) return
        val context = context ?: return
        if ((layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() != position) {
            val smoothScroller = PositionSmoothScroller(context)
            smoothScroller.targetPosition = position
            layoutManager.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Reports the absolute vertical offset to the host on every scroll event; it is removed in
     * onDestroyView so the discarded RecyclerView stops reporting.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            calendarHost?.updateScrollOffset(recyclerView.computeVerticalScrollOffset())
        }
    }

    /**
     * Every value prefers the saved bundle over the arguments, so after recreation the user's
     * selection wins over the initial arguments. duration falls back to -1 (no night count) and
     * mode falls back to 1 when neither source exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = savedInstanceState?.getString("CalendarFragment.title")
            ?: arguments?.getString("CalendarFragment.title")
        startTitle = savedInstanceState?.getString("CalendarFragment.startTitle")
            ?: arguments?.getString("CalendarFragment.startTitle")
        endTitle = savedInstanceState?.getString("CalendarFragment.endTitle")
            ?: arguments?.getString("CalendarFragment.endTitle")
        @Suppress("DEPRECATION") selectedStartDate =
            (savedInstanceState?.getSerializable("CalendarFragment.selectedStartDate") as? e_2)
                ?: (arguments?.getSerializable("CalendarFragment.selectedStartDate") as? e_2)
        @Suppress("DEPRECATION") selectedEndDate =
            (savedInstanceState?.getSerializable("CalendarFragment.selectedEndData") as? e_2)
                ?: (arguments?.getSerializable("CalendarFragment.selectedEndData") as? e_2)
        @Suppress("DEPRECATION") lastDayAvailableToBook =
            (savedInstanceState?.getSerializable("CalendarFragment.lastDayAvailableToBook") as? e_2)
                ?: (arguments?.getSerializable("CalendarFragment.lastDayAvailableToBook") as? e_2)
        duration = savedInstanceState?.getInt("CalendarFragment.duration")
            ?: (arguments?.getInt("CalendarFragment.duration", -1))
            ?: -1
        infoMessage = savedInstanceState?.getString("CalendarFragment.infoMessage")
            ?: arguments?.getString("CalendarFragment.infoMessage")
        mode = savedInstanceState?.getInt("CalendarFragment.mode")
            ?: arguments?.getInt("CalendarFragment.mode")
            ?: 1
    }

    /**
     * The listener fields are set here, before onViewCreated runs setupCalendar, because the
     * adapter reads them once at construction.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        activity?.applyStyle()
        dayListener = this
        weekListener = this
        monthListener = this
        binding = CalendarFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The scroll listener is removed before binding is cleared, since the binding is the only path
     * to the RecyclerView.
     */
    override fun onDestroyView() {
        binding?.calendarRecyclerView?.removeOnScrollListener(scrollListener)
        binding = null
        dayListener = null
        weekListener = null
        monthListener = null
        super.onDestroyView()
    }

    /**
     * Uses the same keys onCreate reads, so each field comes back from the saved bundle rather
     * than from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("CalendarFragment.title", title)
        outState.putString("CalendarFragment.startTitle", startTitle)
        outState.putString("CalendarFragment.endTitle", endTitle)
        outState.putSerializable("CalendarFragment.selectedStartDate", selectedStartDate)
        outState.putSerializable("CalendarFragment.selectedEndData", selectedEndDate)
        outState.putSerializable("CalendarFragment.lastDayAvailableToBook", lastDayAvailableToBook)
        outState.putInt("CalendarFragment.duration", duration)
        outState.putString("CalendarFragment.infoMessage", infoMessage)
        outState.putInt("CalendarFragment.mode", mode)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupCalendar must come first because the button handlers use calendarAdapter, which it
        // creates.
        setupCalendar()
        bindButtonListeners()
    }

    private fun bindButtonListeners() {
        // Clearing resets both the fragment's dates and the adapter's dates, and returns to Idle
        // so the next tap starts a new range.
        binding?.clearButton?.bindClick(lifecycleScope) {
            selectedStartDate = null
            selectedEndDate = null
            calendarAdapter.setStartDate(null)
            calendarAdapter.setEndDate(null)
            updateRangeLabels(null, null)
            selectionState = SelectionState.Idle
            binding?.confirmButton?.isEnabled = false
        }
        // Mode 0 reports only the start date and mode 1 reports both dates; with any other mode
        // nothing is reported, but the screen is still left.
        binding?.confirmButton?.bindClick(lifecycleScope) {
            when (mode) {
                0 -> calendarHost?.onDateSelected(selectedStartDate)
                1 -> calendarHost?.onRangeConfirmed(selectedStartDate, selectedEndDate)
            }
            activity?.onBackPressed()
        }
        binding?.backButton?.bindClick(lifecycleScope) {
            activity?.onBackPressed()
        }
    }

    private fun setupCalendar() {
        // When both a title and a start/end pair are present, the later block wins: it blanks the
        // toolbar title and shows the range header.
        if (title != null) {
            binding?.toolbar?.title = title
            binding?.calendarToolbarContent?.hide()
        }
        startTitle.letBoth(endTitle) { start, end ->
            binding?.toolbar?.title = ""
            binding?.rangeStartTitle?.text = start
            binding?.rangeEndTitle?.text = end
            binding?.calendarToolbarContent?.show()
        }
        // For example, with duration 3 the number_of_nights placeholder becomes "3" in both the
        // included-nights text and the minimum-nights error text.
        if (duration != -1) {
            binding?.includedNightsText?.text = StringFormatter.replacePlaceholder(
                getString(R.string.calendar_included_nights),
                "number_of_nights",
                duration.toString(),
            )
            binding?.validateMinimumNightsText?.text =
                StringFormatter.replacePlaceholder(
                    getString(R.string.calendar_validate_minimum_nights),
                    "number_of_nights",
                    duration.toString(),
                )
        } else {
            binding?.nightsContainer?.hide()
            binding?.errorMinimumNightsContainer?.hide()
        }

        updateRangeLabels(selectedStartDate, selectedEndDate)

        layoutManager = LinearLayoutManager(activity)

        // The count argument is null unless both dates are set; if daysBetween returns 3 for the
        // pair, the adapter receives 4.
        calendarAdapter = CalendarAdapter(
            this,
            dayListener,
            weekListener,
            monthListener,
            localeProvider.currentLocale(),
            selectedStartDate,
            selectedEndDate,
            selectedStartDate.letBoth(selectedEndDate) { start, end ->
                DateFormatter.daysBetween(start, end) + 1
            },
            lastDayAvailableToBook ?: e_2.q0(),
        )
        binding?.calendarRecyclerView?.adapter = calendarAdapter
        binding?.calendarRecyclerView?.layoutManager = layoutManager
        // Jumps without animation to position 0 when there is no start date; otherwise it uses the
        // position that l_2 computes from the start date.
        binding?.calendarRecyclerView?.let { recyclerView ->
            val startDate = selectedStartDate
            recyclerView.scrollToPosition(
                if (startDate != null) {
                    l_2
                        .a(e_2.q0().I0(1), startDate)
                        .d()
                } else {
                    0
                },
            )
        }
        binding?.calendarRecyclerView?.addOnScrollListener(scrollListener)

        // Confirm starts enabled when either date was restored, so a saved selection can be
        // confirmed without tapping again.
        binding?.confirmButton?.setEnabledState(
            selectedStartDate != null || selectedEndDate != null,
        )
    }

    /**
     * Works from the date passed in, not from the field, because onDateSelected calls it before
     * storing the date. The end of the stay is startDate.z0(duration - 1). When the first visible
     * child is small, the scroller is offset by one. For example, a child 500px tall in a 700px
     * list gives 600 < 700, so the target becomes firstDayOfWeek + 1; a 600px child gives 720, so
     * the plain scroll is used.
     */
    private fun scrollToDate(date: e_2?) {
        if (isDetached) return
        date.letBoth(duration) { startDate, duration ->
            binding?.calendarRecyclerView?.let { recyclerView ->
                val firstMonth = e_2.q0().I0(1).R()

                val selectedDate = startDate.R().B0(5)
                val firstDayOfWeek = DateDiff.between(firstMonth, selectedDate)
                val endDate = startDate.z0(duration - 1L)
                if (DateFormatter.isInRange(startDate, endDate)) {
                    smoothScrollToPosition(firstDayOfWeek)
                } else {
                    layoutManager.getChildAt(0)?.let { child ->
                        if (child.height * 1.2f < recyclerView.height) {
                            context?.let { context ->
                                val smoothScroller =
                                    PositionSmoothScroller(
                                        context,
                                        1,
                                    )
                                smoothScroller.targetPosition = firstDayOfWeek + 1
                                layoutManager.startSmoothScroll(smoothScroller)
                            }
                        } else {
                            smoothScrollToPosition(firstDayOfWeek)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each range title uses Body2 when it has a value and SectionTitles when it is empty, with
     * dates formatted as "dd MMM yyyy" in the current locale. In mode 1, with duration 3 and a
     * 5-day gap, the extra-nights text ends in "2"; a 2-day gap or a missing date gives "0".
     */
    private fun updateRangeLabels(
        startDate: e_2?,
        endDate: e_2? = null,
    ) {
        if (startDate != null) {
            binding?.calendarRangeStartValue?.text =
                DateFormatter.format(
                    startDate,
                    "dd MMM yyyy",
                    localeProvider.currentLocale(),
                )
            binding?.calendarRangeStartValue?.show()
            binding?.rangeStartTitle?.setTextAppearance(R.style.Body2)
        } else {
            binding?.calendarRangeStartValue?.hide()
            binding?.rangeStartTitle?.setTextAppearance(R.style.SectionTitles)
        }

        if (mode == 1) {
            binding?.rangeDivider?.show()
            if (endDate != null) {
                binding?.calendarRangeEndValue?.text =
                    DateFormatter.format(
                        endDate,
                        "dd MMM yyyy",
                        localeProvider.currentLocale(),
                    )
                binding?.calendarRangeEndValue?.show()
                binding?.rangeEndTitle?.setTextAppearance(R.style.Body2)
            } else {
                binding?.calendarRangeEndValue?.hide()
                binding?.rangeEndTitle?.setTextAppearance(R.style.SectionTitles)
            }
            if (duration != -1) {
                val extraNights =
                    if (endDate != null && startDate != null) {
                        maxOf(0, DateFormatter.daysBetween(startDate, endDate) - duration)
                    } else {
                        0
                    }
                binding?.extraNightsText?.text =
                    getString(R.string.calendar_extra_nights) + " $extraNights"
            }
        } else {
            // Outside range mode the end value, divider and night counts are hidden whatever
            // endDate holds.
            binding?.calendarRangeEndValue?.hide()
            binding?.rangeDivider?.hide()
            binding?.nightsContainer?.hide()
        }
    }

    /**
     * Called through CalendarListener; it leaves the current selection and state untouched and
     * only changes the error box and the confirm button.
     */
    override fun hideErrorAndDisableConfirm() {
        binding?.errorMinimumNightsContainer?.show()
        binding?.confirmButton?.isEnabled = false
    }

    /**
     * selectionPosition does not affect the result; with no last bookable day, only the check
     * against e_2.q0() decides.
     */
    override fun isDateSelectable(
        date: e_2,
        selectionPosition: CalendarDayView.DaySelectionPosition?,
    ): Boolean {
        return date.H(e_2.q0()) &&
            (lastDayAvailableToBook == null || !lastDayAvailableToBook!!.I(date))
    }

    /**
     * Weekday names are hidden and the month name is styled Body1 on the month background colour,
     * aligned start and bottom; nothing is styled without a context.
     */
    override fun styleMonthView(
        date: e_2,
        view: CalendarMonthView,
    ) {
        if (isDetached) return
        view.setMonthWeekdayNameVisibility(false)
        context?.let { context ->
            view.setMonthNameStyle(
                R.style.Body1,
                ContextCompat.getColor(context, R.color.calendar_month_background),
                Gravity.START or Gravity.BOTTOM,
            )
        }
    }

    override fun onDateSelected(date: e_2?) {
        if (isDetached) return
        // In mode 0 every tap replaces the single date and enables confirm, with no start/end
        // state involved.
        when (mode) {
            0 -> {
                calendarAdapter.setStartDate(date)
                scrollToDate(date)
                selectedStartDate = date
                binding?.confirmButton?.isEnabled = true
            }

            1 -> {
                val startDate = selectedStartDate
                // A new range starts when the state is Idle, or when the tap passes the K or H
                // check against the current start; otherwise the tap is treated as a candidate end
                // date.
                val shouldResetSelection =
                    selectionState == SelectionState.Idle ||
                        (
                            startDate != null &&
                                (startDate.K(date) || startDate.H(date))
                            )

                // With a duration set, the adapter also receives date.z0(duration) alongside the
                // new start. The end is cleared and confirm stays disabled until an end date is
                // chosen. A null date while Idle stores a null start.
                if (shouldResetSelection) {
                    selectedStartDate = date
                    val endDate =
                        if (duration != -1 && date != null) {
                            date.z0(duration.toLong())
                        } else {
                            null
                        }
                    calendarAdapter.setStartDate(date, endDate)
                    selectionState = SelectionState.Selecting
                    selectedEndDate = null
                    updateRangeLabels(date)
                    binding?.confirmButton?.isEnabled = false
                } else if (selectionState == SelectionState.Selecting && date != null) {
                    if (date.H(startDate)) {
                        selectedEndDate = date
                        calendarAdapter.setEndDate(selectedEndDate)
                        selectionState = SelectionState.Idle
                        updateRangeLabels(selectedStartDate, date)
                        if (startDate != null) {
                            if (duration != -1 &&
                                DateFormatter.daysBetween(startDate, date) < duration
                            ) {
                                binding?.errorMinimumNightsContainer?.show()
                                binding?.confirmButton?.isEnabled = false
                            } else {
                                binding?.errorMinimumNightsContainer?.hide()
                                binding?.confirmButton?.isEnabled = true
                            }
                        }
                    }
                }
            }
        }
    }

    override fun isInRangeFromStart(
        date: e_2,
        minimumDate: e_2,
    ): Boolean {
        val startDate = selectedStartDate
        return startDate != null &&
            date.H(startDate) &&
            date.I(minimumDate)
    }

    /**
     * The when branches are checked top to bottom and the first match wins, so a selected day
     * keeps selection styling even when it would also match the value stored as today or the
     * limits. showSelection receives whether range mode is active. Every day gets quarter-margin
     * padding first; only the minimum-date marker branch then clears it to zero.
     */
    override fun bindDayView(
        date: e_2,
        selectedDate: e_2?,
        selectionPosition: CalendarDayView.DaySelectionPosition?,
        view: CalendarDayView,
    ) {
        if (isDetached) return
        val today = e_2.q0()
        view.setPadding(resources.getDimensionPixelSize(R.dimen.quarter_margin))
        when {
            selectionPosition != null -> {
                view.setTextAppearance(
                    R.color.calendarSelectedText,
                    resources.getDimensionPixelSize(
                        R.dimen.calendar_small_day_text_size,
                    ),
                    0,
                    CalendarDayView.DayFontWeight.BOLD,
                )
                view.setDayBackgroundColor(android.R.color.transparent)
                view.setSelectionColor(R.color.colorPrimary)
                view.showSelection(selectionPosition, mode == 1)
                view.setMinimumDateMarkerVisibility(false)
            }
            date.K(today) -> {
                view.setTextAppearance(
                    R.color.colorNeutralPlus,
                    resources
                        .getDimensionPixelSize(R.dimen.calendar_small_day_text_size),
                    0,
                    CalendarDayView.DayFontWeight.BOLD,
                )
                view.setDayBackgroundColor(R.color.colorNeutralMinus5)
                view.setMinimumDateMarkerVisibility(false)
            }
            date.I(today) || date.H(lastDayAvailableToBook) -> {
                view.setTextAppearance(R.color.colorNeutralMinus3)
                view.setDayBackgroundColor(android.R.color.transparent)
                view.setMinimumDateMarkerVisibility(false)
            }
            isMinimumDateMarker(date, selectedDate) -> {
                view.setTextAppearance(R.color.colorNeutralPlus)
                view.setDayBackgroundColor(android.R.color.transparent)
                view.setPadding(0, 0, 0, 0)
                view.setMinimumDateMarkerVisibility(true)
            }
            else -> {
                view.setTextAppearance(R.color.colorNeutralPlus)
                view.setDayBackgroundColor(android.R.color.transparent)
                view.setMinimumDateMarkerVisibility(false)
            }
        }
    }

    /**
     * A marker can appear only while a start is being extended: minimumDate is given and no end
     * date has been chosen yet.
     */
    private fun isMinimumDateMarker(
        date: e_2,
        minimumDate: e_2?,
    ): Boolean {
        return minimumDate != null &&
            selectedEndDate == null &&
            date.H(selectedStartDate) &&
            (date.I(minimumDate) || date.K(minimumDate))
    }

    /**
     * Adds the default margin on the left and right and no vertical padding.
     */
    override fun bindWeekView(
        date: e_2,
        view: CalendarWeekView,
    ) {
        if (isDetached) return
        view.setPadding(
            resources.getDimensionPixelSize(R.dimen.default_margin),
            0,
            resources.getDimensionPixelSize(R.dimen.default_margin),
            0,
        )
    }

    /**
     * Copies the configuration of the locale-wrapped activity into this fragment's resources, so
     * resources read after the change use that configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.let { activity ->
            LocaleContextWrapper.wrap(activity).let { newContext ->
                resources.configuration.updateFrom(newContext.resources.configuration)
            }
        }
    }

    companion object
}
