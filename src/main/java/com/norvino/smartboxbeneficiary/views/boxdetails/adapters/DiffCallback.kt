/*
 * Tells DiffUtil how the old and new Info lists given to BoxDetailsAdapter.update relate, so the
 * adapter gets insert, remove, move and change events. Identity and content are judged separately,
 * and each verdict is logged.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.adapters

import androidx.recyclerview.widget.DiffUtil

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo

/**
 * A DiffUtil callback comparing the old and new info lists
 */
class DiffCallback(
    private val oldList: List<Info>,
    private val newList: List<Info>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Pairs of mixed types, and any other Info type such as LoadingInfo, never match, so they
        // are removed and reinserted.
        val show = when {
            oldItem is ActivityInfo && newItem is ActivityInfo ->
                oldItem.activityData.id == newItem.activityData.id
            // A sort row stays the same item only while its result count and connection flag are
            // unchanged. For example, 12 results becoming 15 is dispatched as a remove plus an
            // insert.
            oldItem is SortInfo && newItem is SortInfo ->
                oldItem.resultsNumber == newItem.resultsNumber && oldItem.isConnected == newItem.isConnected
            else -> false
        }
        Log.v(BoxDetailsAdapter.TAG, "areItemsTheSame: $oldItemPosition -> $newItemPosition = $show || $oldItem -> $newItem")
        return show
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        val show = when {
            // Full equality decides whether an already matched row gets rebound.
            oldItem is ActivityInfo && newItem is ActivityInfo -> oldItem == newItem
            oldItem is SortInfo && newItem is SortInfo -> oldItem == newItem
            else -> false
        }
        Log.v(BoxDetailsAdapter.TAG, "areContentsTheSame: $oldItemPosition -> $newItemPosition = $show || $oldItem -> $newItem")
        return show
    }
}
