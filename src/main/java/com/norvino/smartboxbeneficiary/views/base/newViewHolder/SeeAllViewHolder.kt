/*
 * Holds a see-all row whose floating button, once bound, pushes a SeeAllClickAction into the
 * shared subject.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View
import android.view.ViewGroup

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate

import io.reactivex.subjects.PublishSubject

class SeeAllViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
    BaseViewHolder(itemView, subject) {

    private val seeAllImage =
        itemView.findViewById<FloatingActionButton>(R.id.activity_details_see_all_reviews_fab)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): SeeAllViewHolder {
            return SeeAllViewHolder(parentView.inflate(R.layout.rv_review_see_all), subject)
        }
    }

    fun bind() {
        // adapterPosition is read when the button is tapped, not when bind runs, so it follows
        // later moves. It can be NO_POSITION (-1) while the adapter has pending changes or the
        // item is gone.
        seeAllImage.bindThrottledTouch {
            subject.onNext(SeeAllClickAction(adapterPosition))
        }
    }

}
