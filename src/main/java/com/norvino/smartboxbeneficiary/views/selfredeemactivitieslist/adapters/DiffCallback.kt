/*
 * Compares two snapshots of Info rows for DiffUtil, which reads both sizes and then checks
 * candidate position pairs with areItemsTheSame, calling areContentsTheSame only for pairs that
 * matched. Sort rows match only when equal, and activity rows match by activity id. Any other pair
 * never matches, including two LoadingInfo rows or rows of different types, so such rows are
 * removed and reinserted rather than kept. Each comparison is logged verbosely under the adapter's
 * tag.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.adapters

import androidx.recyclerview.widget.DiffUtil

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.SelfRedeemActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo

class DiffCallback(oldList: List<Info>, newList: List<Info>) :
    DiffUtil.Callback() {

    private val oldList: List<Info> = oldList
    private val newList: List<Info> = newList

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        val result = when {

            (old is SortInfo) &&
                    (new is SortInfo) -> {
                old == new
            }

            (old is SelfRedeemActivityInfo) &&
                    (new is SelfRedeemActivityInfo) -> {
                // Identity is the activity id alone, so a row whose other data changed is updated
                // or moved in place rather than replaced.
                old.activityData.id == new.activityData.id
            }

            else -> {
                // Two LoadingInfo rows also land here, so a loading row is never carried across an
                // update.
                false
            }
        }

        Log.v(
            SelfRedeemActivitiesListAdapter.TAG,
            "areItemsTheSame: $oldItemPosition -> $newItemPosition = $result || $old -> $new"
        )

        return result
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        // activityData and sortOrder are compared, so a change in either rebinds an existing
        // row.
        val result = when {

            (old is SortInfo) &&
                    (new is SortInfo) -> {
                old == new
            }

            (old is SelfRedeemActivityInfo) &&
                    (new is SelfRedeemActivityInfo) -> {
                (old.activityData == new.activityData) && (old.sortOrder == new.sortOrder)
            }

            else -> {
                false
            }
        }

        Log.v(
            SelfRedeemActivitiesListAdapter.TAG,
            "areContentsTheSame: $oldItemPosition -> $newItemPosition = $result || $old -> $new"
        )

        return result
    }
}
