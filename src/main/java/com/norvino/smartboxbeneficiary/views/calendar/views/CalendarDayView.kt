/*
 * Draws one day cell of a calendar and animates the marker behind it when the day is part of a
 * selected range. setup stores the date and its place in the range. The view paints itself through
 * decorateDate once its width is known: at once if containerWidth is already set, otherwise from
 * onMeasure or a one-shot global layout listener. decorateDate resets the selection marker, paints
 * text and markers for a selected, past, today or future day, then passes the view to the optional
 * decorator. Cells in a range start their expand animations at staggered offsets, worked out from
 * the cell width and the marker size.
 */
package com.norvino.smartboxbeneficiary.views.calendar.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.setDrawableColor
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrInvisible
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.calendar.DateSelectionListener
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView.SelectionRangePosition.Type
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView.SelectionRangePosition.Type.*
import com.norvino.smartboxbeneficiary.views.calendar.views.CalendarDayView.TextStyle.*

import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max

import org.jetbrains.anko.dimen
import org.jetbrains.anko.textColor
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDate.now

/**
 * A day.
 */
class CalendarDayView : RelativeLayout {

    /**
     * Optional hook. When it is null, every date passes the selectability check in the click
     * listener and no extra decoration is applied.
     */
    var decorator: CalendarDayViewDecorator? = null
    /**
     * Receives a date only when a click passes the checks set up in setup.
     */
    var listener: DateSelectionListener? = null
    private var selectionPosition: SelectionRangePosition? = null
    private var date: LocalDate? = null
    /**
     * Width in pixels, captured once the view has a size. The value 0 means the width is still
     * unknown, which defers painting and marker layout.
     */
    private var containerWidth = 0 // Animation property
    /**
     * Marker size in pixels from the dimension resource. It is read on first use because it needs
     * the context resources.
     */
    private val initialMarkerWidth by lazy { // Animation property
        context.dimen(R.dimen.calendar_marker_size)
    }
    var currentIdentifier: AtomicInteger = AtomicInteger()
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context)
    }

    private fun inflate(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.calendar_day, this, true)
    }

    /**
     * Set up a calendar day, visible or invisible whether the date has a value or not. Clicking on the
     * day cell triggers the selection of the date.
     *
     * @param date is the date to be set or null in case you want to make the day cell invisible.
     */
    fun setup(date: LocalDate?, selectionPosition: SelectionRangePosition? = null) {
        // Stored so that a deferred decorateDate call from updateDate can use these values once
        // the width is known.
        this.date = date
        this.selectionPosition = selectionPosition
        setVisibilityOrInvisible(date != null)

        // The lambda captures the parameters, so a click uses the values from the setup call that
        // installed it. Only dates strictly after today are reported, so today and past dates are
        // ignored. A null decorator counts as selectable.
        setOnClickListener {
            if (date != null && (decorator?.isDateSelectable(date,
                            selectionPosition) != false) && date.isAfter(now())) {
                listener?.onDateSelection(date)
            }
        }

        // Before the first usable measure the width is 0, so painting is left to onMeasure or the
        // layout listener.
        if (date != null && containerWidth != 0) {
            decorateDate(date, selectionPosition)
        }

        requestLayout()
    }

    /**
     * This triggers after the view has been properly measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only the first non-zero width is captured, and later measures do not repaint from here.
        // Width is assigned during layout, so on the first pass it may still be 0, and this branch
        // then runs again on the next measure.
        if (containerWidth == 0) {
            updateDate()
        }
    }

    private fun updateDate() {
        containerWidth = width
        date?.let {
            decorateDate(it, selectionPosition)
        }
    }

    /**
     * Order matters here. The marker is reset first so that layout and visibility left from an
     * earlier range are replaced. The decorator runs last, so its styling overrides the defaults
     * painted above.
     */
    private fun decorateDate(date: LocalDate, selectionPosition: SelectionRangePosition? = null) {
        val today = now()

        val dayInMonth: TextView = findViewById(R.id.calendar_day_in_month)
        dayInMonth.text = date.dayOfMonth.toString()

        //Begin with a clean state
        resetSelectionMarker(selectionPosition)

        //Check Selection
        selectionPosition?.let {
            //PAINT IT AS SELECTED!
            paintText(R.color.calendarSelectedText, TextStyle.BOLD)
            // A selected day hides the today marker and shows only the range marker.
            paintMarker(android.R.color.transparent)
            paintSelectionMarker(R.color.colorPrimary)
            animateDateSelection(it)
        } ?: kotlin.run {
            //Not Selected
            //Check past or future date
            if (date.isBefore(today)) {
                //PAINT IT AS PAST!
                paintText(R.color.colorNeutralMinus3)
                paintMarker(android.R.color.transparent)
            } else if (date.isEqual(today)) {
                //PAINT IT AS TODAY!
                paintText(R.color.colorNeutralPlus, TextStyle.BOLD)
                paintMarker(R.color.colorNeutralMinus5)
            } else {
                //PAINT IT AS FUTURE!
                paintText(R.color.colorAccent)
                paintMarker(android.R.color.transparent)
            }
        }

        decorator?.decorateDate(date, selectionPosition, this)

        requestLayout()
    }

    private fun resetSelectionMarker(selectionPosition: SelectionRangePosition? = null) {
        selectionPosition?.let {
            val selectionMarker: ImageView = findViewById(
                    R.id.calendar_day_background_selection_marker)
            selectionMarker.visibility = View.VISIBLE
            selectionMarker.alpha = 1f
            (selectionMarker.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                if (containerWidth == 0) {
                    // The listener is created only while the field is null, so repeated calls do
                    // not stack registrations. It removes itself and reruns updateDate after
                    // layout has given the view a width.
                    if (onGlobalLayoutListener == null) {
                        onGlobalLayoutListener = object :
                                ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                viewTreeObserver.removeOnGlobalLayoutListener(
                                        onGlobalLayoutListener)
                                Log.v(TAG,
                                        "I just ran! width ${width} and containerWidth " +
                                                "$containerWidth")
                                updateDate()
                            }
                        }
                        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
                    }
                } else {
                    // Example with containerWidth 100 and a marker of 40: a LEFT cell gets
                    // leftMargin 30, which centres the marker. RIGHT and MIDDLE cells get
                    // leftMargin -40, one marker width to the left of the cell's edge.
                    params.width = initialMarkerWidth
                    if (selectionPosition.type == LEFT) {
                        params.leftMargin =
                                (containerWidth - initialMarkerWidth) / 2
                    } else if (selectionPosition.type == RIGHT) {
                        params.leftMargin = -initialMarkerWidth
                    } else if (selectionPosition.type == MIDDLE) {
                        params.leftMargin = -initialMarkerWidth
                    }
                }
            }
        } ?: kotlin.run {
            val selectionMarker: ImageView = findViewById(
                    R.id.calendar_day_background_selection_marker)
            // An unselected cell fades the range marker out over ANIMATION_DURATION_PER_CELL and
            // then sets it to GONE. A later call with no selection therefore skips the fade.
            if (selectionMarker.visibility != View.GONE) {
                findViewById<ImageView>(R.id.calendar_day_background_selection_marker)
                        .animate()
                        .alpha(0f)
                        .setDuration(ANIMATION_DURATION_PER_CELL)
                        .setListener(object : AnimatorListenerAdapter() {

                            override fun onAnimationEnd(animation: Animator) {
                                val imageView: ImageView = findViewById(
                                        R.id.calendar_day_background_selection_marker)
                                imageView.visibility = View.GONE
                            }
                        })
            }
        }
    }

    fun paintMarker(@ColorRes color: Int) {
        val dayMarker: ImageView = findViewById(R.id.calendar_day_background_marker)
        dayMarker.drawable.setDrawableColor(ContextCompat.getColor(context, color))
    }

    fun paintSelectionMarker(@ColorRes color: Int) {
        val selectionMarker: ImageView = findViewById(R.id.calendar_day_background_selection_marker)
        selectionMarker.drawable.setDrawableColor(ContextCompat.getColor(context, color))
    }

    /**
     * NORMAL uses the regular font at 14sp and BOLD uses the bold font at 18sp. The colour is
     * applied afterwards in both cases.
     */
    fun paintText(@ColorRes textColor: Int, textStyle: TextStyle = NORMAL) {
        when (textStyle) {
            NORMAL -> {
                val dayInMonth: TextView = findViewById(R.id.calendar_day_in_month)
                dayInMonth.typeface = ResourcesCompat.getFont(context, R.font.din_comp)
                val size = 14
                findViewById<TextView>(R.id.calendar_day_in_month).setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
            }
            BOLD -> {
                val dayInMonth: TextView = findViewById(R.id.calendar_day_in_month)
                dayInMonth.typeface = ResourcesCompat.getFont(context, R.font.din_comp_bold)
                val size = 18
                findViewById<TextView>(R.id.calendar_day_in_month).setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
            }
        }
        val dayInMonth: TextView = findViewById(R.id.calendar_day_in_month)
        dayInMonth.textColor = ContextCompat.getColor(context, textColor)
    }

    fun animateDateSelection(position: SelectionRangePosition) {
        // A single-day selection keeps the marker at the initial size set by resetSelectionMarker.
        if (position.size <= 1) return
        val totalToExpand = calculateExpandedMarkerWidth(position.type)
        val expandAnimation = ExpandAnimation(
                findViewById(R.id.calendar_day_background_selection_marker),
                totalToExpand,
                initialMarkerWidth)
        expandAnimation.duration = calculateExpandAnimationDuration(position.type)
        // fillAfter keeps the expanded size after the animation ends, so the marker does not snap
        // back.
        expandAnimation.fillAfter = true
        expandAnimation.startOffset = calculateAnimationOffset(position.index)
        expandAnimation.setInterpolator(context, android.R.anim.linear_interpolator)
        findViewById<ImageView>(R.id.calendar_day_background_selection_marker).startAnimation(expandAnimation)
    }

    /**
     * A cell starts after every earlier cell in the range has finished expanding, minus
     * ANIMATION_DURATION_PER_EDGE for each earlier cell. With a width of 100 and a marker of 40,
     * LEFT takes 125 ms and MIDDLE takes 300 ms. This gives offsets of 0, 75 and 325 for indexes
     * 0, 1 and 2.
     */
    private fun calculateAnimationOffset(index: Int): Long {
        var offset: Long = 0
        if (index > 0) {
            offset += calculateExpandAnimationDuration(LEFT)
        }
        offset += max(index - 1, 0) * calculateExpandAnimationDuration(MIDDLE)
        offset -= index * ANIMATION_DURATION_PER_EDGE
        return offset
    }

    /**
     * Duration scales with distance: the expansion in pixels divided by the marker width, times
     * ANIMATION_DURATION_PER_CELL, truncated to whole milliseconds. For a width of 100 and a
     * marker of 40, RIGHT expands 70 pixels and takes 175 ms.
     */
    private fun calculateExpandAnimationDuration(type: Type): Long {
        return (calculateMarkerExpansionValue(
                type) / initialMarkerWidth.toFloat() * ANIMATION_DURATION_PER_CELL).toLong()
    }

    /**
     * Pixels the marker grows beyond its initial width, using integer division. With
     * containerWidth 100 and a marker of 40, the values are 50 for LEFT, 70 for RIGHT and 120 for
     * MIDDLE.
     */
    private fun calculateMarkerExpansionValue(type: Type): Int {
        return when (type) {
            LEFT -> {
                containerWidth / 2
            }
            RIGHT -> {
                (containerWidth + initialMarkerWidth) / 2
            }
            MIDDLE -> {
                (containerWidth + (initialMarkerWidth / 2))
            }
        }
    }

    /**
     * Final marker width passed to ExpandAnimation: the expansion plus the starting width. With
     * the numbers above, MIDDLE gives 160.
     */
    private fun calculateExpandedMarkerWidth(type: Type): Int {
        return calculateMarkerExpansionValue(type) + initialMarkerWidth
    }

    enum class TextStyle {
        NORMAL,
        BOLD
    }

    data class SelectionRangePosition constructor(val index: Int, val size: Int) {

        enum class Type {
            MIDDLE,
            LEFT,
            RIGHT
        }

        /**
         * Derived from index on each access. For a range of size 3, indexes 0, 1 and 2 give LEFT,
         * MIDDLE and RIGHT. A single-day range has index 0 and reports LEFT, because the first
         * branch wins.
         */
        val type: Type
            get() = if (index == 0) {
                Type.LEFT
            } else if (index == (size - 1)) {
                Type.RIGHT
            } else {
                Type.MIDDLE
            }
    }

    /**
     * Lets callers veto clicks on a given date and restyle a cell. decorateDate is called at the
     * end of the view's own painting, so anything it sets replaces the defaults.
     */
    interface CalendarDayViewDecorator {

        fun isDateSelectable(date: LocalDate, selectionPosition: SelectionRangePosition?): Boolean

        fun decorateDate(date: LocalDate,
                         selectionPosition: SelectionRangePosition?,
                         view: CalendarDayView)
    }

    companion object {

        const val TAG = "CalendarDayView"
        /**
         * Subtracted once per earlier cell in calculateAnimationOffset. As a result, each cell
         * starts this many milliseconds before the previous cell finishes expanding.
         */
        const val ANIMATION_DURATION_PER_EDGE = 50L
        /**
         * Milliseconds per marker width of expansion in the duration formula. It is also the
         * fade-out time of the selection marker.
         */
        const val ANIMATION_DURATION_PER_CELL = 100L
    }
}
