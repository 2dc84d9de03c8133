/*
 * Shows groups of RatingInfo in a RecyclerView, one row per inner list. The view type depends on
 * how many groups there are, not on the row. A single group uses SingleRatingViewHolder, and two
 * or three groups use RatingsViewHolder. Any other count falls back to the default type, which
 * onCreateViewHolder also maps to RatingsViewHolder. update replaces the list and dispatches the
 * diff that DiffCallback computes.
 */
package com.norvino.smartboxbeneficiary.views.overallratings.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.rating.RatingInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating.RatingsViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating.SingleRatingViewHolder

import io.reactivex.subjects.PublishSubject

class RatingsAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val TAG = "RatingsAdapter"


        // View holder types

        const val RATINGS_VIEW_TYPE = 1
        const val SINGLE_RATING_VIEW_TYPE = 2
    }


    private var listData: List<List<RatingInfo>> = emptyList()

    /**
     * Shared by every holder this adapter creates.
     */
    private val publishSubject = PublishSubject.create<ClickAction>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            RATINGS_VIEW_TYPE -> {
                RatingsViewHolder.create(parent, publishSubject)
            }

            SINGLE_RATING_VIEW_TYPE -> {
                SingleRatingViewHolder.create(parent, publishSubject)
            }
            else -> {
                RatingsViewHolder.create(parent, publishSubject)
            }
        }
    }

    /**
     * Both holder types receive the whole inner list at their position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is SingleRatingViewHolder) {
            val ratings = listData[position]
            holder.bind(ratings)
        } else if (holder is RatingsViewHolder) {
            val ratings = listData[position]
            holder.bind(ratings)
        }
    }

    /**
     * Example: with two groups both rows get RATINGS_VIEW_TYPE; with four, super returns 0, which
     * reaches the else branch of onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {

        return when (listData.size) {
            1 -> {
                SINGLE_RATING_VIEW_TYPE
            }

            2, 3 -> {
                RATINGS_VIEW_TYPE
            }

            else -> {
                super.getItemViewType(position)
            }
        }
    }


    override fun getItemCount(): Int {
        return listData.size
    }


    /**
     * Capturing the old list before reassigning lets the diff compare both. The swap happens
     * before dispatch so that counts read during the notifications match the new data.
     */
    fun update(newItems: List<List<RatingInfo>>) {
        val oldData = this.listData

        this.listData = newItems

        val result = DiffUtil.calculateDiff(DiffCallback(oldData, listData), true)

        result.dispatchUpdatesTo(this)

        Log.d(TAG, "Update $listData")
    }

    class DiffCallback(
            private val oldList: List<List<RatingInfo>>,
            private val newList: List<List<RatingInfo>>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Inner lists are compared with ==, element by element, so any changed rating in a group
         * makes the rows differ. DiffUtil then reports a remove plus an insert rather than a
         * change. Each comparison is logged at verbose level.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]

            val new = newList[newItemPosition]

            val areItemsTheSame = old == new

            Log.v(TAG, "areItemsTheSame: $oldItemPosition -> $newItemPosition = $areItemsTheSame || $old -> $new")

            return areItemsTheSame
        }

        /**
         * Only called for pairs already found equal above, with the same comparison, so it returns
         * true for them.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]

            val new = newList[newItemPosition]

            val areContentsTheSame = old == new


            Log.v(TAG, "areContentsTheSame: $oldItemPosition -> $newItemPosition = $areContentsTheSame || $old -> $new")

            return areContentsTheSame
        }


    }

}
