/*
 * Shows a mixed RecyclerView list: a rating summary, sort controls, reviews, skeleton placeholders
 * and a loading row. getItemViewType maps each Info subtype to a view type constant, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder binds an item only when its type
 * also matches the holder. All holders share one PublishSubject, exposed through getSubject, so
 * clicks from every row reach the same subscribers. update swaps in a new list and lets
 * DiffCallback work out the changes to dispatch.
 */
package com.norvino.smartboxbeneficiary.views.overallratings.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.LoadingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.ListRatingInfo
import com.norvino.smartboxbeneficiary.views.base.models.rating.ReviewsSortInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating.OverallRatingsViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating.ReviewsSortViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.ReviewSkeletonViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.ReviewViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.ReviewsLoadingViewHolder

import io.reactivex.subjects.PublishSubject

class OverallRatingsAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val TAG = "OverallRatingsAdapter"


        // View holder types

        const val OVERALL_RECYCLER_VIEW_TYPE = 1
        const val REVIEWS_SORT_VIEW_TYPE = 2
        const val REVIEWS_VIEW_TYPE = 3
        const val SKELETON_REVIEWS_VIEW_TYPE = 4
        const val LOADING_VIEW_TYPE = 5
    }


    /**
     * Replaced as a whole only by update; the previous reference is kept there for diffing.
     */
    private var listData: List<Info> = emptyList()

    /**
     * Handed to every holder created in onCreateViewHolder, so clicks from all rows arrive on this
     * one stream.
     */
    private val publishSubject = PublishSubject.create<ClickAction>()

    fun getSubject(): PublishSubject<ClickAction> {
        return publishSubject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Any unmatched type, including the 0 that getItemViewType returns for an unknown Info
        // subtype, falls through to the skeleton holder.
        return when (viewType) {
            OVERALL_RECYCLER_VIEW_TYPE -> { // Overall
                OverallRatingsViewHolder.create(parent, publishSubject)
            }
            REVIEWS_VIEW_TYPE -> { // Reviews
                ReviewViewHolder.create(parent, publishSubject)
            }
            REVIEWS_SORT_VIEW_TYPE -> { // Review sort
                ReviewsSortViewHolder.create(parent, publishSubject)
            }
            LOADING_VIEW_TYPE -> { // Loading state
                ReviewsLoadingViewHolder.create(parent, publishSubject)
            }
            else -> { // Skeleton reviews
                ReviewSkeletonViewHolder.create(parent, publishSubject)
            }
        }
    }

    /**
     * Each branch also checks the item's type, so a mismatched item leaves the holder unbound.
     * Skeleton holders get no bind call at all, and the loading holder is bound without data.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is OverallRatingsViewHolder) {
            listData[position].let {
                if (it is ListRatingInfo) {
                    holder.bind(it)
                }
            }
        } else if (holder is ReviewViewHolder) {
            listData[position].let {
                if (it is ReviewInfo) {
                    holder.bind(it)
                }
            }
        } else if (holder is ReviewsSortViewHolder) {
            listData[position].let {
                if (it is ReviewsSortInfo) {
                    holder.bind(it)
                }
            }
        } else if (holder is ReviewsLoadingViewHolder) {
            holder.bind()
        }
    }

    /**
     * Example: [ListRatingInfo, ReviewsSortInfo, ReviewInfo, ReviewInfo, LoadingInfo] yields types
     * 1, 2, 3, 3, 5.
     */
    override fun getItemViewType(position: Int): Int {
        return when (listData[position]) {
            is ListRatingInfo -> {
                OVERALL_RECYCLER_VIEW_TYPE
            }
            is ReviewsSortInfo -> {
                REVIEWS_SORT_VIEW_TYPE
            }

            is ReviewInfo -> {
                REVIEWS_VIEW_TYPE
            }

            is ReviewSkeletonInfo -> {
                SKELETON_REVIEWS_VIEW_TYPE
            }

            is LoadingInfo -> {
                LOADING_VIEW_TYPE
            }

            else -> {
                0
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }


    /**
     * The old list is captured before reassignment so the diff compares old against new. listData
     * is swapped before dispatch so that counts read during the notifications match the new data.
     * calculateDiff runs on the calling thread with detectMoves on, so reordered rows are reported
     * as moves.
     */
    fun update(newItems: List<Info>) {
        val oldData = this.listData

        this.listData = newItems

        val result = DiffUtil.calculateDiff(DiffCallback(oldData, listData), true)

        result.dispatchUpdatesTo(this)

        Log.d(TAG, "Update $listData")
    }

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

        /**
         * Identity differs per subtype: the summary by its ratings, the sort row by sort type and
         * connectivity, reviews by review.position, and skeletons by equality. Pairs of different
         * types never match. LoadingInfo pairs never match either, so a loading row is removed and
         * reinserted on every update.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]

            val new = newList[newItemPosition]


            return if (old is ListRatingInfo && new is ListRatingInfo) {
                old.ratings == new.ratings
            } else if (old is ReviewsSortInfo && new is ReviewsSortInfo) {
                old.sortType == new.sortType && old.isConnected == new.isConnected
            } else if (old is ReviewSkeletonInfo && new is ReviewSkeletonInfo) {
                old == new
            } else if (old is ReviewInfo && new is ReviewInfo) {
                old.review.position == new.review.position
            } else {
                false
            }

        }

        /**
         * Only reached for pairs accepted above. Reviews compare by equality and showSeparator; a
         * false result makes RecyclerView rebind that row in place.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]

            val new = newList[newItemPosition]


            return if (old is ListRatingInfo && new is ListRatingInfo) {
                old.ratings == new.ratings
            } else if (old is ReviewsSortInfo && new is ReviewsSortInfo) {
                old.sortType == new.sortType && old.isConnected == new.isConnected
            } else if (old is ReviewSkeletonInfo && new is ReviewSkeletonInfo) {
                old == new
            } else if (old is ReviewInfo && new is ReviewInfo) {
                old == new && old.showSeparator == new.showSeparator
            } else {
                false
            }

        }


    }

}
