/*
 * Creates a placeholder review card that is sized the same way as CardReviewViewHolder's real
 * cards.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class CardReviewSkeletonViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : CardReviewViewHolder(itemView, subject) {

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): CardReviewSkeletonViewHolder {
            val view = parentView.inflate(R.layout.rv_review_skeleton_row)
            // The card takes four fifths of the screen width
            val cardViewParams = view.findViewById<LinearLayout>(R.id.rv_review_skeleton_container).layoutParams
            // Integer division rounds the removed fifth down: 1080 px gives 1080 - 216 = 864, and
            // 1083 px gives 1083 - 216 = 867.
            cardViewParams.width = parentView.context.resources.displayMetrics.widthPixels - parentView.context.resources.displayMetrics.widthPixels / 5
            // Assigning the params back makes the view pick up the changed width.
            view.findViewById<LinearLayout>(R.id.rv_review_skeleton_container).layoutParams = cardViewParams

            return CardReviewSkeletonViewHolder(view, subject)
        }
    }

    /**
     * The empty override skips the parent's text binding and click registration, so the skeleton
     * keeps its inflated content and emits no ReviewClickAction.
     */
    override fun bind(review: ReviewInfo) {
    }
}
