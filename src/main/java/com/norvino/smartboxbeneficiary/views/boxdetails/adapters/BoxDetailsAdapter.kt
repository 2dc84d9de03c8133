/*
 * Shows a mixed list of Info items, mapping each concrete Info type to a view type and a matching
 * view holder. Every holder is created with the same PublishSubject, so clicks from any row reach
 * whoever subscribes through getSubject. Callers replace the whole list through update, or change
 * one row's favourite flag through updateItemFavouriteState.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.LoadingInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.LoadingViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SortViewHolder

import io.reactivex.subjects.PublishSubject

/**
 * RecyclerView Adapter that binds the info items of the box details list
 */
open class BoxDetailsAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * This is the list last passed to update, kept by reference rather than copied, so in-place
     * edits here also change the caller's list.
     */
    private var listData = mutableListOf<Info>()
    private val publishSubject = PublishSubject.create<ClickAction>()

    companion object {
        const val TAG = "BoxDetailsAdapter"
        // Both the old and the new list must be below this size to be diffed. For example, 999 to
        // 500 items is diffed, while 1,000 to 10 items gets a full refresh.
        const val DIFF_UTILS_MAX_ITEMS = 1_000
        const val ACTIVITY_VIEW_TYPE = 0
        const val SORT_VIEW_TYPE = 1
        const val LOADING_VIEW_TYPE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ACTIVITY_VIEW_TYPE -> {
                ActivityViewHolder.create(parent, publishSubject)
            }
            SORT_VIEW_TYPE -> {
                SortViewHolder.create(parent, publishSubject)
            }
            LOADING_VIEW_TYPE -> {
                LoadingViewHolder.create(parent, publishSubject)
            }
            else -> super.createViewHolder(parent, viewType)
        }
    }

    /**
     * Both the holder type and the item type are checked, so an item whose type does not match the
     * holder leaves that holder unbound. Loading rows take no data.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is ActivityViewHolder -> {
                val item = listData[position]
                if (item is ActivityInfo) {
                    holder.bind(item)
                }
            }
            is SortViewHolder -> {
                val item = listData[position]
                if (item is SortInfo) {
                    holder.bind(item)
                }
            }
            is LoadingViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun getItemCount(): Int = listData.size

    /**
     * Adding an Info subtype needs a matching branch here, in onCreateViewHolder and in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when {
        listData[position] is ActivityInfo -> ACTIVITY_VIEW_TYPE
        listData[position] is SortInfo -> SORT_VIEW_TYPE
        listData[position] is LoadingInfo -> LOADING_VIEW_TYPE
        else -> super.getItemViewType(position)
    }

    fun getSubject(): PublishSubject<ClickAction> = publishSubject

    fun update(newItems: MutableList<Info>) {
        val oldItems = listData
        listData = newItems
        // DiffUtil is skipped for large lists; a full refresh is used instead
        if (oldItems.size < DIFF_UTILS_MAX_ITEMS && listData.size < DIFF_UTILS_MAX_ITEMS) {
            // Passing true lets DiffUtil detect moved items, so reordered rows animate as moves
            // instead of a remove and an insert.
            val result = DiffUtil.calculateDiff(DiffCallback(oldItems, listData), true)
            result.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
        Log.v(TAG, "Update $listData")
    }

    fun updateItemFavouriteState(position: Int?, isFavourite: Boolean?) {
        multipleLet(position, isFavourite) { pos, fav ->
            val item = (listData[pos] as ActivityInfo).run {
                ActivityInfo(activityIndex, activityData, hasDateSelected, fav, isFaded, isGone,
                    enableFavourites)
            }
            listData[pos] = item
            notifyItemChanged(pos)
        }
    }
}
