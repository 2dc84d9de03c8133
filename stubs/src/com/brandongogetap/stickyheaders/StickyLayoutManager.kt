// Stands in for the sticky-headers library's StickyLayoutManager (com.brandongogetap.stickyheaders),
// which no registry serves. A vertical LinearLayoutManager that draws the current section's
// header over the top of the list; the next header pushes it up as it arrives. The pinned copy is
// drawn only, so it takes no touches.
package com.brandongogetap.stickyheaders

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class StickyLayoutManager(
        context: Context,
        private val headerHandler: StickyHeaderHandler
) : LinearLayoutManager(context) {

    private val shadowHeight = SHADOW_HEIGHT_DP * context.resources.displayMetrics.density
    private val shadowPaint = Paint()
    private var elevateHeaders = false
    private val headerDecoration = HeaderDecoration()

    /**
     * With true, the pinned header casts a shadow on the rows below it.
     */
    fun elevateHeaders(elevate: Boolean) {
        // This stub casts the shadow by painting a 4dp gradient under the drawn copy of the
        // header. The library instead sets a view elevation on the header view it attaches.
        elevateHeaders = elevate
        requestLayout()
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        view.addItemDecoration(headerDecoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeItemDecoration(headerDecoration)
        super.onDetachedFromWindow(view, recycler)
    }

    private inner class HeaderDecoration : RecyclerView.ItemDecoration() {

        private var header: RecyclerView.ViewHolder? = null
        private var boundPosition = RecyclerView.NO_POSITION
        private var boundData: List<*>? = null

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val firstChild = parent.getChildAt(0) ?: return
            val firstPosition = parent.getChildAdapterPosition(firstChild)
            val data = headerHandler.getAdapterData()
            if (firstPosition == RecyclerView.NO_POSITION || firstPosition >= data.size) return
            val headerPosition = (firstPosition downTo 0).firstOrNull { data[it] is StickyHeader } ?: return
            val headerView = bindHeader(parent, headerPosition, data) ?: return

            // The next header, once on screen, pushes the pinned one up.
            var top = parent.paddingTop.toFloat()
            for (index in 0 until parent.childCount) {
                val child = parent.getChildAt(index)
                val position = parent.getChildAdapterPosition(child)
                if (position > headerPosition && position < data.size && data[position] is StickyHeader) {
                    top = minOf(top, child.top - headerView.height.toFloat())
                    break
                }
            }

            canvas.save()
            canvas.translate(parent.paddingLeft.toFloat(), top)
            headerView.draw(canvas)
            if (elevateHeaders) {
                shadowPaint.shader = LinearGradient(0f, 0f, 0f, shadowHeight, SHADOW_COLOR, 0, Shader.TileMode.CLAMP)
                canvas.translate(0f, headerView.height.toFloat())
                canvas.drawRect(0f, 0f, headerView.width.toFloat(), shadowHeight, shadowPaint)
            }
            canvas.restore()
        }

        /**
         * The header is created once per view type and bound again when its position or the
         * adapter's data changes.
         */
        @Suppress("UNCHECKED_CAST")
        private fun bindHeader(parent: RecyclerView, position: Int, data: List<*>): View? {
            val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return null
            val viewType = adapter.getItemViewType(position)
            var holder = header
            if (holder == null || holder.itemViewType != viewType) {
                holder = adapter.createViewHolder(parent, viewType)
                header = holder
                boundPosition = RecyclerView.NO_POSITION
            }
            if (position != boundPosition || data !== boundData) {
                adapter.bindViewHolder(holder, position)
                boundPosition = position
                boundData = data
            }
            val view = holder.itemView
            val width = parent.width - parent.paddingLeft - parent.paddingRight
            val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val heightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED),
                    0, view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
            view.measure(widthSpec, heightSpec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            return view
        }
    }

    private companion object {
        const val SHADOW_HEIGHT_DP = 4f
        const val SHADOW_COLOR = 0x33000000
    }
}
