/*
 * Binds the sort bar. The results count has a grey tint and shows only when the count is
 * non-negative. The sort button emits a SortClickAction into the shared subject when tapped.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.views.base.models.info.SortInfo

import io.reactivex.subjects.PublishSubject

class SortViewHolder(itemView: View, subject: PublishSubject<ClickAction>) :
    BaseViewHolder(itemView, subject) {

    private val activitiesResultsText = itemView.findViewById<TextView>(R.id.box_details_activities_results_text)
    private val sortButton = itemView.findViewById<TextView>(R.id.box_details_sort)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): SortViewHolder {
            return SortViewHolder(parentView.inflate(R.layout.rv_sort), subject)
        }
    }

    fun bind(sort: SortInfo) {
        // Tints the existing background drawable with an opaque grey (167,167,167). SRC_ATOP draws
        // the grey only where the drawable already has pixels, so its shape stays the same.
        activitiesResultsText.background.setColorFilter(
            Color.rgb(
                167,
                167,
                167
            ), PorterDuff.Mode.SRC_ATOP
        )

        // A count of -1 or below leaves the text unset, and the next line hides it. A count of 0
        // still shows a zero count.
        if (sort.resultsNumber > -1) {
            activitiesResultsText.text = itemView.context.getString(R.string.results, sort.resultsNumber.toString())
        }

        activitiesResultsText.setVisibilityOrGone(sort.resultsNumber > -1)

        // tag the row with a resource-id key
        itemView.setTag(2131362099, "resultsNumber")

        // The button is disabled when isConnected is false or the count is exactly 0. For example,
        // a count of -1 while connected leaves the button enabled.
        sortButton.isEnabled = !(sort.isConnected == false || sort.resultsNumber == 0)

        sortButton.bindThrottledTouch {
            subject.onNext(SortClickAction(adapterPosition))
        }

    }
}
