/*
 * Feeds a RecyclerView with a mixed list of Info rows and picks one of five holder kinds for each
 * row from the row's runtime class. getItemViewType maps a row to a type constant, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder then binds the holder only if
 * the row still has the expected class. Every holder gets the same PublishSubject, so a click from
 * any row reaches whoever subscribes through getSubject. update replaces the whole list, while
 * updateItemFavouriteState patches one row in place.
 */
package com.norvino.smartboxbeneficiary.views.base.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityHiddenInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityNoResultInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivitySkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.ActivityStartInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityHiddenViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityMapViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityNoResultViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivitySkeletonViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ActivityStartViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class MapAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val TAG = "MapAdapter"

        const val MAP_ACTIVITY_VIEW_TYPE = 0
        const val MAP_ACTIVITY_START_VIEW_TYPE = 1
        const val MAP_ACTIVITY_NO_RESULTS_VIEW_TYPE = 2
        const val MAP_ACTIVITY_HIDDEN_VIEW_TYPE = 3
        const val MAP_ACTIViTY_SKELETON_VIEW_TYPE = 4

        /**
         * update runs a diff only when both the old and new sizes are below this. If either list
         * has 1000 or more rows, it refreshes everything instead.
         */
        const val DIFF_UTILS_MAX_ITEMS = 1000
    }

    /**
     * Set on attach and cleared on detach, so recyclerView reads null whenever the adapter is not
     * attached.
     */
    private var mSelfRedeemBoxMapAdapterRecyclerView: RecyclerView? = null

    /**
     * One subject is shared by every holder created here. A PublishSubject does not replay, so a
     * subscriber sees only the clicks that come after it subscribes.
     */
    private val publishSubject = PublishSubject.create<ClickAction>()

    /**
     * After update this is the very list the caller passed in, so any later change the caller
     * makes to that list alters the rows without a notify call.
     */
    private var listData: MutableList<Info> = mutableListOf()

    val recyclerView: RecyclerView?
        get() = mSelfRedeemBoxMapAdapterRecyclerView

    fun getSubject(): PublishSubject<ClickAction> {
        return publishSubject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            MAP_ACTIVITY_VIEW_TYPE -> ActivityMapViewHolder.create(parent, publishSubject)
            MAP_ACTIVITY_START_VIEW_TYPE -> ActivityStartViewHolder.create(parent, publishSubject)
            MAP_ACTIVITY_NO_RESULTS_VIEW_TYPE -> ActivityNoResultViewHolder.create(parent, publishSubject)
            MAP_ACTIVITY_HIDDEN_VIEW_TYPE -> ActivityHiddenViewHolder.create(parent, publishSubject)
            MAP_ACTIViTY_SKELETON_VIEW_TYPE -> ActivitySkeletonViewHolder.create(parent, publishSubject)
            else -> super.createViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = listData[position]

        return when (item) {
            is ActivityInfo -> MAP_ACTIVITY_VIEW_TYPE
            is ActivityStartInfo -> MAP_ACTIVITY_START_VIEW_TYPE
            is ActivityNoResultInfo -> MAP_ACTIVITY_NO_RESULTS_VIEW_TYPE
            is ActivityHiddenInfo -> MAP_ACTIVITY_HIDDEN_VIEW_TYPE
            is ActivitySkeletonInfo -> MAP_ACTIViTY_SKELETON_VIEW_TYPE
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * A holder is bound only when the row at its position has the class the holder was built for.
     * On a mismatch the holder keeps its previous content.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is ActivityMapViewHolder -> {
                listData[position].let {
                    if (it is ActivityInfo)
                        holder.bind(it)
                }
            }
            is ActivityStartViewHolder -> {
                if (listData[position] is ActivityStartInfo)
                    holder.bind()
            }
            is ActivityNoResultViewHolder -> {
                if (listData[position] is ActivityNoResultInfo)
                    holder.bind()
            }
            is ActivityHiddenViewHolder -> {
                if (listData[position] is ActivityHiddenInfo)
                    holder.bind()
            }
            is ActivitySkeletonViewHolder -> {
                if(listData[position] is ActivitySkeletonInfo)
                    holder.bind()
            }
            else -> {
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mSelfRedeemBoxMapAdapterRecyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mSelfRedeemBoxMapAdapterRecyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * newItems becomes the live data before any notify call, because the events dispatched below
     * are read by RecyclerView against the new list and its size.
     */
    fun update(newItems: MutableList<Info>) {
        val oldData = listData

        listData = newItems

        Log.d(TAG, "if before -> oldData: ${oldData.size} newData: ${listData.size}")

        when {
            // For example, 400 old and 600 new rows are diffed with move detection on the calling
            // thread, while 400 old and 1200 new rows fall through to a full refresh.
            oldData.size < DIFF_UTILS_MAX_ITEMS && newItems.size < DIFF_UTILS_MAX_ITEMS -> {
                val result = DiffUtil.calculateDiff(DiffCallback(oldData, listData), true)
                result.dispatchUpdatesTo(this)
            }
            else -> {
                Log.d(TAG, "notifyDataSetChanged before")
                notifyDataSetChanged()
            }
        }
        Log.d(TAG, "notifyDataSetChanged after")
    }

    /**
     * Changes the favourite flag of one activity row without a diff pass and rebinds only that
     * row.
     */
    fun updateItemFavouriteState(position: Int?, isFavourite: Boolean?) {
        multipleLet(position, isFavourite) { index, favourite ->

            val old = listData[index] as ActivityInfo

            // Rebuilds the row with every field copied from old except the favourite flag, which
            // takes the new value.
            val newInfo = ActivityInfo(old.activityIndex, old.activityData, old.hasDateSelected, favourite, old.isFaded, old.isGone, old.enableFavourites)

            listData[index] = newInfo

            notifyItemChanged(index)
        }
    }
}
