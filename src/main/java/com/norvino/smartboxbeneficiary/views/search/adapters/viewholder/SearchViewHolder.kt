/*
 * Row for a FilterInformation, using the same rv_search_item layout as the predictive row. It
 * shows the filter's display text and a location icon for predictive filters. On a throttled tap
 * of the text, it emits a SearchClickAction carrying the current adapter position.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.extensions.models.isPredictive
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.subjects.PublishSubject

class SearchViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {

    private val searchTextResult: TextView = this.itemView.findViewById(R.id.rv_search_text_result)
    private val searchImageIcon: ImageView = this.itemView.findViewById(R.id.rv_search_item_icon)

    fun bind(filter: FilterInformation) {
        searchTextResult.text = filter.getDisplayText()
        // When the filter is not predictive, the icon is left untouched, so it shows whatever the
        // layout or an earlier bind put there.
        if (filter.isPredictive()) {
            searchImageIcon.setImageResource(R.drawable.ic_location)
        }
        // The position is read when the tap happens, so it reflects any moves since this bind.
        searchTextResult.bindThrottledTouch {
            subject.onNext(SearchClickAction(adapterPosition))
        }
    }

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>) : SearchViewHolder {
            return SearchViewHolder(parentView.inflate(R.layout.rv_search_item), subject)
        }
    }

}
