/*
 * Declares the placeholder (skeleton) version of the single-review row. It reuses all behaviour
 * and click wiring of CardReviewViewHolder and only swaps in a skeleton layout.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class SingleReviewSkeletonViewHolder(itemView: View, subject: PublishSubject<ClickAction>)
    : CardReviewViewHolder(itemView, subject) {

    companion object {
        /**
         * Inflates the skeleton row layout into the parent and passes the same click subject on.
         * Taps on the placeholder therefore reach the same stream as taps on real review rows.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): SingleReviewSkeletonViewHolder {
            val view = parentView.inflate(R.layout.rv_review_single_skeleton_row)
            return SingleReviewSkeletonViewHolder(view, subject)
        }
    }
}
