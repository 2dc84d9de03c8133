package com.norvino.smartboxbeneficiary.system.recyclerhelpers

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * A smooth scroller four times slower than the default one. The list stops with the target at
 * [snapPreference]: SNAP_TO_START by default, SNAP_TO_END, or SNAP_TO_ANY (-1) for the nearest
 * edge.
 */
class SlowerSmoothScroller(
    context: Context,
    private val snapPreference: Int = LinearSmoothScroller.SNAP_TO_START
) : LinearSmoothScroller(context) {

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        super.calculateSpeedPerPixel(displayMetrics) * 4

    override fun getVerticalSnapPreference(): Int = snapPreference

    override fun getHorizontalSnapPreference(): Int = snapPreference
}
