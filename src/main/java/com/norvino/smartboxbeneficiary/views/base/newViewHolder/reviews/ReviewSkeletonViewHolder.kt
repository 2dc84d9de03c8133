/*
 * Shows a full-width placeholder review row. It inherits ReviewViewHolder's view lookups but binds
 * only the separator.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewSkeletonInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class ReviewSkeletonViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : ReviewViewHolder(itemView, subject) {

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ReviewSkeletonViewHolder =
                ReviewSkeletonViewHolder(parentView.inflate(R.layout.rv_full_skeleton_review_row), subject)
    }

    /**
     * This is an overload, not an override of bind(ReviewInfo). Only showSeparator is applied, and
     * the placeholder's other views stay as inflated.
     */
    fun bind(review: ReviewSkeletonInfo) {
        separator.setVisibilityOrGone(review.showSeparator)
    }

}
