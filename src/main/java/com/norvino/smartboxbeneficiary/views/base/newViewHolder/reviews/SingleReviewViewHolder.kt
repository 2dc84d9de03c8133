/*
 * Builds the single-review row from its own layout. All binding and click forwarding stay in
 * CardReviewViewHolder.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.view.View
import android.view.ViewGroup

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class SingleReviewViewHolder(itemView: View, subject: PublishSubject<ClickAction>)
    : CardReviewViewHolder(itemView, subject) {

    companion object {
        /**
         * Inflates rv_review_single_row against the parent and returns a CardReviewViewHolder
         * built on it. The shared click subject is passed to that holder.
         */
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): CardReviewViewHolder {
            val view = parentView.inflate(R.layout.rv_review_single_row)
            return CardReviewViewHolder(view, subject)
        }
    }
}
