// Stands in for PageIndicatorView (com.rd), which no registry serves: a row of dots, one per page
// of the attached ViewPager, the current page's dot filled darker.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The attrs go only to View here, unlike the library's PageIndicatorView, which reads its own XML
 * attributes and animates each change of page; this stub keeps fixed sizes and colours and redraws
 * at once.
 */
class PageIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val radius = RADIUS_DP * density
    private val spacing = SPACING_DP * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var viewPager: ViewPager? = null
    private var count = 0
    private var selection = 0

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selection = position
            invalidate()
        }
    }

    /**
     * Follows [pager]'s page count (read now) and current page; null detaches.
     */
    fun setViewPager(pager: ViewPager?) {
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager = pager
        pager?.addOnPageChangeListener(pageChangeListener)
        count = pager?.adapter?.count ?: 0
        selection = pager?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val diameter = 2 * radius
        val width = paddingLeft + paddingRight + (count * diameter + (count - 1).coerceAtLeast(0) * spacing).toInt()
        val height = paddingTop + paddingBottom + diameter.toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val diameter = 2 * radius
        val rowWidth = count * diameter + (count - 1).coerceAtLeast(0) * spacing
        val startX = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2 + radius
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (index in 0 until count) {
            paint.color = if (index == selection) SELECTED_COLOR else UNSELECTED_COLOR
            canvas.drawCircle(startX + index * (diameter + spacing), centerY, radius, paint)
        }
    }

    private companion object {
        const val RADIUS_DP = 3f
        const val SPACING_DP = 8f
        const val SELECTED_COLOR = 0xFF4D4D4D.toInt()
        const val UNSELECTED_COLOR = 0xFFCCCCCC.toInt()
    }
}
