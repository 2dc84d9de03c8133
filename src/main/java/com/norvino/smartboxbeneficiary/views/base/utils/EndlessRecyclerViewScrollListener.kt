package com.norvino.smartboxbeneficiary.views.base.utils

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when the row visibleThreshold items ahead of the last visible one is a skeleton
 * row, or when the list end comes within the threshold.
 */
abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener {

    private var previousTotalItemCount = 0
    private var loading = true
    private val startingPageIndex = 0
    private var currentPage = 0
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Each listener's own. Each grid constructor multiplies it by the span count, so the
     * threshold spans whole rows.
     */
    private var visibleThreshold = 5

    companion object {
        var direction=1
    }
    constructor(layoutManager: androidx.recyclerview.widget.GridLayoutManager)  {
        this.mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    constructor(layoutManager: androidx.recyclerview.widget.LinearLayoutManager) {
        this.mLayoutManager = layoutManager
    }

    constructor(layoutManager: androidx.recyclerview.widget.StaggeredGridLayoutManager) {
        this.mLayoutManager = layoutManager
        visibleThreshold = visibleThreshold * layoutManager.spanCount
    }

    /**
     * Returns the largest of the per-span last positions, or 0 for an empty array.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {

        var lastVisibleItemPosition = 0
        val totalItemCount = mLayoutManager!!.itemCount

        val layoutManager = view.layoutManager

        // Forward movement or no movement counts as direction 1. Any other movement counts as -1
        // and probes behind the last visible item.
        direction = if ((dx > 0 && dy == 0) || (dx == 0 && dy > 0) || (dx == 0 && dy == 0)) {
            1
        } else {
            -1
        }
        when (layoutManager){
            is androidx.recyclerview.widget.StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null)
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
            }
            is androidx.recyclerview.widget.GridLayoutManager -> {
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            }
            is androidx.recyclerview.widget.LinearLayoutManager -> {
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            }
        }
        Log.d("BOX_MAP", "ENDLESS SCROLL - dx:$dx dy:$dy loading:$loading lastPos:$lastVisibleItemPosition direction:$direction TotalItemCount:$totalItemCount")
        // The probe index must fall inside 0 until totalItemCount before the adapter is asked for
        // its view type.
        if(visibleThreshold * direction + lastVisibleItemPosition<totalItemCount && visibleThreshold * direction + lastVisibleItemPosition>-1){
            Log.d("BOX_MAP", "ENDLESS SCROLL - type:${view.adapter?.getItemViewType(visibleThreshold * direction + lastVisibleItemPosition)} ")
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (visibleThreshold * direction + lastVisibleItemPosition<totalItemCount && visibleThreshold * direction + lastVisibleItemPosition>-1 && view.adapter?.getItemViewType(visibleThreshold * direction + lastVisibleItemPosition) == RowLayout.ACTIVITY_SKELETON.ordinal) {
            Log.d("BOX_MAP", "ENDLESS SCROLL - OnPageLoad ")

            currentPage+=direction
            this.onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }else if (loading && totalItemCount > previousTotalItemCount) {
            Log.d("BOX_MAP", "ENDLESS SCROLL - loading($loading) " +
                    "&& totalItemCount($totalItemCount) > previousTotalItemCount($previousTotalItemCount)")

            loading = false
            previousTotalItemCount = totalItemCount
        }
        Log.d("BOX_MAP", "ENDLESS SCROLL - else loading($loading) " +
                "&& totalItemCount($totalItemCount) > previousTotalItemCount($previousTotalItemCount)")

        // Fallback for the list end. It is skipped for lists no longer than the threshold, so
        // short lists don't keep paging.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount && (view.adapter?.itemCount?:0)>visibleThreshold) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    // Call this method whenever performing new searches
    fun resetState() {
        // Sets page, count and loading back to their starting values. The next growth in items
        // then counts as a finished load.
        this.currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        this.loading = true
    }

    // Defines the process for actually loading more data based on page
    // view contains the reference to the view to be populated
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

}
