package com.norvino.smartboxbeneficiary.views.calendar.fragments

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves marginDp density-independent pixels below every item of the list.
 */
class MarginItemDecoration(private val marginDp: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = (marginDp * view.resources.displayMetrics.density).toInt()
    }
}
