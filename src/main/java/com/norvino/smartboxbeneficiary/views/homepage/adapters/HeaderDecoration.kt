/*
 * Sticky header drawing for a RecyclerView. After the rows are drawn, the decoration asks its
 * StickyHeaderSupport which header owns the topmost visible row, takes a detached view for it,
 * measures and lays it out against the list's width, and paints it at the top. The header is
 * shifted up while the following header overlaps it. The decoration keeps no list data, so the
 * support must answer for current adapter positions.
 */
package com.norvino.smartboxbeneficiary.views.homepage.adapters

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the first visible row's group over the top of the list. The next group's
 * header pushes it up as it arrives.
 */
class HeaderDecoration(
    private val recyclerView: RecyclerView,
    private val support: StickyHeaderSupport
) : RecyclerView.ItemDecoration() {

    /**
     * Drawing in onDrawOver places the header above the rows rather than beneath them.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return
        val headerPosition = support.getHeaderPositionForItem(topPosition)
        if (headerPosition == RecyclerView.NO_POSITION) return

        val header = support.getHeaderView(parent, headerPosition)
        layoutHeader(header)
        // A header measured to zero height has nothing to draw and could not be pushed.
        if (header.height == 0) return

        // The next header that reaches the bottom of the sticky one pushes it up.
        val nextHeader = childAt(parent, header.bottom)
        // Example: header height 60 and the next header's top at 40 give an offset of 40 - 60 =
        // -20, so the sticky header is drawn 20 pixels above the top. With no header below it, the
        // offset stays 0.
        val offset = if (nextHeader != null && nextHeader !== topChild &&
            support.isHeader(parent.getChildAdapterPosition(nextHeader))) {
            nextHeader.top - header.height
        } else {
            0
        }

        c.save()
        c.translate(0f, offset.toFloat())
        header.draw(c)
        c.restore()
    }

    /**
     * The header view is never attached to the list, so it gets no layout pass and is measured
     * here: exact list width less horizontal padding, unbounded height so wrap_content takes its
     * natural size.
     */
    private fun layoutHeader(header: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
            recyclerView.paddingLeft + recyclerView.paddingRight, header.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
            recyclerView.paddingTop + recyclerView.paddingBottom, header.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        header.measure(childWidth, childHeight)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    /**
     * Returns the first child whose span holds y, top inclusive and bottom exclusive, or null when
     * none does.
     */
    private fun childAt(parent: RecyclerView, y: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.top <= y && child.bottom > y) return child
        }
        return null
    }
}
