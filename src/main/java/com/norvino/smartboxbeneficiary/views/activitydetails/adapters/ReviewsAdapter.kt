/*
 * Feeds a RecyclerView with a mixed list of review cards, single reviews, skeleton placeholders
 * and a see-all entry. getItemViewType maps each Info subclass to a view-type constant,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it from the item at
 * the same position. Every holder gets the one PublishSubject, so clicks from any row reach
 * subscribers of getSubject. New content arrives through update, which diffs the old list against
 * the new one with DiffCallback and dispatches the resulting changes.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.SeeAllInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.SingleReviewInfo
import com.norvino.smartboxbeneficiary.views.base.models.reviews.SingleReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.SeeAllViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.CardReviewSkeletonViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.CardReviewViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.SingleReviewSkeletonViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews.SingleReviewViewHolder
import io.reactivex.subjects.PublishSubject

class ReviewsAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        const val TAG = "ReviewsAdapter"

        /**
         * View-type ids shared by getItemViewType and onCreateViewHolder; 0 is not among them.
         */
        const val REVIEW_SKELETON_VIEW_TYPE = 1
        const val SINGLE_REVIEW_SKELETON_VIEW_TYPE = 2
        const val SINGLE_REVIEW_VIEW_TYPE = 3
        const val REVIEW_VIEW_TYPE = 4
        const val SEE_ALL_VIEW_TYPE = 5
    }

    private var listData = emptyList<Info>()
    private val publishSubject = PublishSubject.create<ClickAction>()!!


    /**
     * Throws for any view type not listed, including the 0 that getItemViewType falls back to for
     * an unrecognized Info.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            REVIEW_SKELETON_VIEW_TYPE -> CardReviewSkeletonViewHolder.create(parent, publishSubject)
            SINGLE_REVIEW_SKELETON_VIEW_TYPE -> SingleReviewSkeletonViewHolder.create(parent, publishSubject)
            SINGLE_REVIEW_VIEW_TYPE -> SingleReviewViewHolder.create(parent, publishSubject)
            REVIEW_VIEW_TYPE -> CardReviewViewHolder.create(parent, publishSubject)
            SEE_ALL_VIEW_TYPE -> SeeAllViewHolder.create(parent, publishSubject)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }


    /**
     * Only card-review and see-all holders are bound, and only when the item at the position has
     * the matching Info type; the see-all holder binds with no data.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is CardReviewViewHolder) {
            listData[position].let {
                if (it is ReviewInfo) {
                    holder.bind(it)
                }
            }
        } else if (holder is SeeAllViewHolder) {
            listData[position].let {
                if (it is SeeAllInfo) {
                    holder.bind()
                }
            }
        }
    }


    override fun getItemCount(): Int = listData.size


    /**
     * SingleReviewInfo is tested before ReviewInfo, so an item that is both gets
     * SINGLE_REVIEW_VIEW_TYPE. Any other Info falls back to the base adapter's 0.
     */
    override fun getItemViewType(position: Int): Int {
        return listData[position].let {
            when (it) {
                is SingleReviewInfo -> SINGLE_REVIEW_VIEW_TYPE
                is ReviewInfo -> REVIEW_VIEW_TYPE
                is ReviewSkeletonInfo -> REVIEW_SKELETON_VIEW_TYPE
                is SingleReviewSkeletonInfo -> SINGLE_REVIEW_SKELETON_VIEW_TYPE
                is SeeAllInfo -> SEE_ALL_VIEW_TYPE
                else -> super.getItemViewType(position)
            }
        }
    }


    fun getSubject(): PublishSubject<ClickAction> {
        return publishSubject
    }


    fun update(newItems: List<Info>) {
        val diffCallback = DiffCallback(
                listData,
                newItems)
        // The old list is captured in the callback first, then replaced before dispatchUpdatesTo,
        // because the notifications it sends make the RecyclerView read item count and items from
        // this adapter, which must already hold the new data.
        listData = newItems
        // detectMoves is true, so a reordered item is reported as a move rather than a removal
        // plus an insertion.
        val diffResult = DiffUtil.calculateDiff(
                diffCallback, true)
        diffResult.dispatchUpdatesTo(this)

        Log.d(TAG, "Update $newItems")
    }


    /**
     * Item identity decides which old and new rows map to each other, and content equality decides
     * whether a matched row is reported as changed.
     */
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
            // Apart from ReviewSkeletonInfo, identity is full equality, and an Info type not
            // listed never matches, so it is removed and reinserted rather than updated.
            val result = oldList[oldItemPosition].let { oldItem ->
                newList[newItemPosition].let { newItem ->
                    when (oldItem) {
                        is ReviewSkeletonInfo -> {
                            // Skeletons are matched by their position field alone, so old and new
                            // skeletons at position 2 count as the same row even if other fields
                            // differ; areContentsTheSame then compares them fully and reports a
                            // change.
                            newItem is ReviewSkeletonInfo && oldItem.position == newItem.position
                        }
                        is SingleReviewSkeletonInfo -> {
                            newItem is SingleReviewSkeletonInfo && oldItem == newItem
                        }
                        is ReviewInfo -> {
                            newItem is ReviewInfo && oldItem == newItem
                        }
                        is SeeAllInfo -> {
                            newItem is SeeAllInfo && oldItem == newItem
                        }
                        else -> false
                    }
                }
            }
            Log.v(
                TAG, "areItemsTheSame: $oldItemPosition -> $newItemPosition = " +
                    "$result || ${oldList[oldItemPosition]} -> ${newList[newItemPosition]}")
            return result
        }

        /**
         * DiffUtil calls this only for pairs already judged the same item, so for every type
         * except ReviewSkeletonInfo the equality test repeats the identity check and yields true.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val result = oldList[oldItemPosition].let { oldItem ->
                newList[newItemPosition].let { newItem ->
                    when (oldItem) {
                        is ReviewSkeletonInfo -> {
                            if (newItem is ReviewSkeletonInfo) oldItem == newItem else false
                        }
                        is ReviewInfo -> {
                            if (newItem is ReviewInfo) oldItem == newItem else false
                        }
                        is SingleReviewSkeletonInfo -> {
                            if (newItem is SingleReviewSkeletonInfo) oldItem == newItem else false
                        }
                        is SeeAllInfo -> {
                            if (newItem is SeeAllInfo) oldItem == newItem else false
                        }
                        else -> false
                    }
                }
            }

            Log.v(
                TAG, "areContentsTheSame: $oldItemPosition -> $newItemPosition = " +
                    "$result || ${oldList[oldItemPosition]} -> ${newList[newItemPosition]}")
            return result
        }
    }
}
