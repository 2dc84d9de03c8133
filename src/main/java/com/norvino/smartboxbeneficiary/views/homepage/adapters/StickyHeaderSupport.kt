package com.norvino.smartboxbeneficiary.views.homepage.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * What HeaderDecoration needs from an adapter to keep the current group's header on top.
 */
interface StickyHeaderSupport {

    fun isHeader(position: Int): Boolean

    /**
     * Position of the header of the group that holds position, or RecyclerView.NO_POSITION.
     */
    fun getHeaderPositionForItem(position: Int): Int

    /**
     * A view bound to the header at headerPosition, not attached to the list.
     */
    fun getHeaderView(parent: RecyclerView, headerPosition: Int): View
}
