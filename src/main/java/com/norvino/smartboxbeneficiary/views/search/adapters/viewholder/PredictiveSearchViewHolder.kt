/*
 * Row for a PredictiveSearchInfo, built from rv_search_item. It shows the item's name beside a
 * location icon and, on a throttled tap of the text, emits a PredictiveSearchClickAction into the
 * shared subject.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.models.info.PredictiveSearchInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.subjects.PublishSubject

class PredictiveSearchViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    private val searchTextResult: TextView = this.itemView.findViewById(R.id.rv_search_text_result)
    private val searchImageIcon: ImageView = this.itemView.findViewById(R.id.rv_search_item_icon)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>): PredictiveSearchViewHolder {
            return PredictiveSearchViewHolder(parentView.inflate(R.layout.rv_search_item), subject)
        }
    }

    fun bind(search: PredictiveSearchInfo) {
        // The icon is set on every bind because a recycled holder may still show content from an
        // earlier item.
        searchImageIcon.setImageResource(R.drawable.ic_location)
        searchTextResult.text = search.item.name
        // Only the text view responds to taps. The position is taken at tap time, not at bind
        // time.
        searchTextResult.bindThrottledTouch {
            subject.onNext(PredictiveSearchClickAction(adapterPosition))
        }
    }
}
