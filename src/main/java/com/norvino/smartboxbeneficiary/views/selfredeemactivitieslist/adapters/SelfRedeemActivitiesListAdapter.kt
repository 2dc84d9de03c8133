/*
 * Shows a mixed list of sort, self-redeem activity and loading rows in a RecyclerView, mapping
 * each Info subtype to a view type and its matching view holder. Every holder gets the same
 * PublishSubject, so clicks from all rows reach subscribers of getSubject. The list changes only
 * through update, which either diffs the old and new snapshots or redraws everything.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemactivitieslist.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.LoadingInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SelfRedeemActivityInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.LoadingViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SelfRedeemActivitiesViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SortViewHolder

import io.reactivex.subjects.PublishSubject

class SelfRedeemActivitiesListAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val TAG = "SelfRedeemActivitiesListAdapter"
        /**
         * Above this many new items, update skips the diff and redraws all rows instead. For
         * example, 1001 items triggers notifyDataSetChanged, while 1000 still diffs.
         */
        const val DIFF_UTIL_MAX_ITEMS = 1000
        const val SORT_VIEW_TYPE = 0
        const val SELF_REDEEM_ACTIVITY_VIEW_TYPE = 1
        const val LOADING_VIEW_TYPE = 2
    }

    private var selfRedeemActivitiesListAdapterRecyclerView: RecyclerView? = null
    /**
     * Created once per adapter and handed to every holder, so subscribers keep receiving clicks
     * across updates and holder recycling.
     */
    private val publishSubject: PublishSubject<ClickAction> = PublishSubject.create()
    /**
     * Starts empty, so getItemCount is 0 until the first update; the adapter only ever replaces
     * it.
     */
    private var listData: List<Info> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            SORT_VIEW_TYPE -> SortViewHolder.create(parent, publishSubject)
            SELF_REDEEM_ACTIVITY_VIEW_TYPE -> SelfRedeemActivitiesViewHolder.create(
                parent,
                publishSubject
            )
            LOADING_VIEW_TYPE -> LoadingViewHolder.create(parent, publishSubject)
            else -> super.createViewHolder(parent, viewType)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun getItemViewType(position: Int): Int {

        return when {
            listData[position] is SortInfo -> SORT_VIEW_TYPE
            listData[position] is SelfRedeemActivityInfo -> SELF_REDEEM_ACTIVITY_VIEW_TYPE
            listData[position] is LoadingInfo -> LOADING_VIEW_TYPE
            else -> super.getItemViewType(position)
        }
    }

    /**
     * The holder was created from this position's view type, so the is-checks on the item only
     * guard against a mismatch, which would leave the holder unbound.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

        when (holder) {
            is SortViewHolder -> {
                val item = listData[position]

                if (item is SortInfo) {
                    holder.bind(sort = item)
                }
            }
            is SelfRedeemActivitiesViewHolder -> {
                val item = listData[position]

                if (item is SelfRedeemActivityInfo) {
                    holder.bind(activity = item)
                }
            }
            is LoadingViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        selfRedeemActivitiesListAdapterRecyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        selfRedeemActivitiesListAdapterRecyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Subscribe here for ClickAction events from any row; a PublishSubject delivers only the
     * events emitted after subscription.
     */
    fun getSubject(): PublishSubject<ClickAction> {
        return publishSubject
    }

    fun update(newItems: List<Info>) {
        // The old snapshot is kept before the swap because DiffCallback needs both lists.
        val oldList = this.listData
        // listData must hold the new list before dispatching, because the notifications make
        // RecyclerView read getItemCount and bind rows from it.
        this.listData = newItems

        // We only check the difference between old list and new one if we don't exceed the max items

        if (this.listData.size > DIFF_UTIL_MAX_ITEMS) {
            this.notifyDataSetChanged()
        } else {
            val diff =
                DiffUtil.calculateDiff(
                    DiffCallback(
                        oldList,
                        this.listData
                    )
                )
            // Turns the computed diff into insert, remove, move and change notifications on this
            // adapter.
            diff.dispatchUpdatesTo(this)
        }

        Log.v(
            TAG,
            "Update $listData"
        )
    }
}
