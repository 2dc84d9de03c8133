/*
 * Shows a review as a tappable card four fifths of the screen wide, reusing ReviewViewHolder's
 * binding of stars, date, comment and author. Each bind can give small reviews a fixed-height
 * comment. It then registers a throttled touch handler that reports the card's position through
 * the shared subject.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.models.reviews.ReviewInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.lines

open class CardReviewViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : ReviewViewHolder(itemView, subject) {
    /**
     * This is the card the touch handler is attached to on each bind.
     */
    private val reviewCard = itemView.findViewById<CardView>(R.id.rv_ratings_reviews_card)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): CardReviewViewHolder {
            val view = parentView.inflate(R.layout.rv_review_row)
            // The card takes four fifths of the screen width
            val cardViewParams = view.findViewById<LinearLayout>(R.id.rv_review_container).layoutParams
            cardViewParams.width = parentView.context.resources.displayMetrics.widthPixels - parentView.context.resources.displayMetrics.widthPixels / 5
            view.findViewById<LinearLayout>(R.id.rv_review_container).layoutParams = cardViewParams

            return CardReviewViewHolder(view, subject)
        }
    }

    override fun bind(review: ReviewInfo) {
        super.bind(review)
        if (review.isSmall) {
            // Anko's lines setter calls setLines, which makes the comment exactly five lines tall.
            // For other reviews the view keeps whatever line count it already has.
            comment.lines = 5
        }
        initClickListeners()
    }

    private fun initClickListeners() {
        reviewCard.bindThrottledTouch {
            // adapterPosition is read when the tap happens, not at bind time, so it follows later
            // moves of the item.
            subject.onNext(ReviewClickAction(adapterPosition))
        }
    }
}
