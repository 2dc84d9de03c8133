/*
 * Paints in onDraw, beneath the rows, from each attached child's bottom edge down by the
 * drawable's intrinsic height, between the list's horizontal padding.
 */
package decorations

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] under each row but the last, across the list's width.
 */
class DividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // childCount - 1 skips the last attached child, and with 0 or 1 children the range is
        // empty. For example, 3 rows on screen draw 2 dividers.
        for (index in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(index)
            divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
