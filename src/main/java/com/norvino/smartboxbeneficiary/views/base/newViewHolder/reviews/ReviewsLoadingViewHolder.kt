/*
 * Shows a loading row that carries no data. Binding only paints the row's loading_background
 * container white.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.reviews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction

import io.reactivex.subjects.PublishSubject

class ReviewsLoadingViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {
    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): ReviewsLoadingViewHolder =
                ReviewsLoadingViewHolder(parentView.inflate(R.layout.rv_activity_loading_row), subject)
    }

    /**
     * Each call looks the container up again and assigns a new white ColorDrawable, replacing the
     * background set by the layout.
     */
    fun bind() {
        itemView.findViewById<LinearLayout>(R.id.loading_background).apply {
            background = ColorDrawable(Color.WHITE)
        }
    }
}
