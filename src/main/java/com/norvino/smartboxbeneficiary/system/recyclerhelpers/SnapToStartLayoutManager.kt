/*
 * Makes smooth scrolls in a vertical list end with the target item aligned to the top of the
 * RecyclerView. Each smoothScrollToPosition call builds a fresh private LinearSmoothScroller
 * subclass whose vertical snap preference is SNAP_TO_START, so the item lands at the start instead
 * of the nearest edge.
 */
package com.norvino.smartboxbeneficiary.system.recyclerhelpers

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.system.utilities.Log

class SnapToStartLayoutManager(context: Context): LinearLayoutManager(context, VERTICAL, false) {
    private val TAG = "SnapToStartLayoutManager"
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        Log.d(TAG, "smoothScrollToPosition position($position)")
        // Requires a non-null recyclerView.
        val smoothScroller: LinearSmoothScroller = TopSnappedSmoothScroller(recyclerView!!.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class TopSnappedSmoothScroller(context: Context): LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
}
