/*
 * Tells DiffUtil how two snapshots of Info rows relate, so that a list update becomes per-row
 * insert, remove, move and change events. areItemsTheSame runs first: it matches activity rows on
 * activityData.id and start and no-result rows on equality. Only pairs that pass it are then
 * checked by areContentsTheSame. Both lists are read by index and never copied, so they must not
 * change while the diff runs.
 */
package com.norvino.smartboxbeneficiary.views.base.adapters

import androidx.recyclerview.widget.DiffUtil

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityHiddenInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityNoResultInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivitySkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityStartInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.BaseActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info

class DiffCallback(
        private val oldList: List<Info>,
        private val newList: List<Info>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // Hidden and skeleton rows fall through to false here, so DiffUtil never pairs them and
        // treats each of them as a removal plus an insertion on every update.
        val result = when {
            oldItem is BaseActivityInfo && newItem is BaseActivityInfo -> {
                oldItem.activityData.id == newItem.activityData.id
            }
            oldItem is ActivityStartInfo && newItem is ActivityStartInfo -> {
                oldItem == newItem
            }
            oldItem is ActivityNoResultInfo && newItem is ActivityNoResultInfo -> {
                oldItem == newItem
            }
            else -> false
        }
        Log.v(MapAdapter.TAG, "result($result) areItemsTheSame: $oldItemPosition -> $newItemPosition = $result || $oldItem -> $newItem")
        return result
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // DiffUtil calls this only for pairs judged the same item above. A false result makes the
        // adapter rebind that row.
        val result = when {
            oldItem is ActivityInfo && newItem is ActivityInfo -> {
                // Only these four fields count. A change in hasDateSelected, isFaded, isGone or
                // activityIndex alone reports equal contents, so the row is not rebound.
                oldItem.activityData.id == newItem.activityData.id
                        && oldItem.activityData.status == newItem.activityData.status
                        && oldItem.isFavourite == newItem.isFavourite
                        && oldItem.enableFavourites == newItem.enableFavourites
            }
            oldItem is ActivityStartInfo && newItem is ActivityStartInfo -> {
                oldItem == newItem
            }
            oldItem is ActivityNoResultInfo && newItem is ActivityNoResultInfo -> {
                oldItem == newItem
            }
            oldItem is ActivityHiddenInfo && newItem is ActivityHiddenInfo -> {
                oldItem == newItem
            }
            oldItem is ActivitySkeletonInfo && newItem is ActivitySkeletonInfo -> {
                oldItem == newItem
            }
            else -> false
        }

        Log.v(MapAdapter.TAG, "result($result) areContentsTheSame: $oldItemPosition -> $newItemPosition = $result || $oldItem -> $newItem")
        return result
    }
}
