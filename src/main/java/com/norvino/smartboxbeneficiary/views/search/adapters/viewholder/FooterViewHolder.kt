/*
 * Footer row that shows a text taken from a string resource. On a throttled tap, it reports a
 * FooterSearchClickAction through the subject it shares with the adapter.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.bindThrottledTouch
import com.norvino.smartboxbeneficiary.extensions.views.inflate
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model.FooterInfo
import io.reactivex.subjects.PublishSubject

class FooterViewHolder(itemView: View, subject: PublishSubject<ClickAction>) : BaseViewHolder(itemView, subject) {
    /**
     * This view is found once at construction and reused on every bind as the holder is recycled.
     */
    private val searchFooterClearSearch: TextView = this.itemView.findViewById(R.id.search_clear_recent_searches)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ClickAction>) : FooterViewHolder {
            return FooterViewHolder(parentView.inflate(R.layout.rv_search_footer), subject)
        }
    }

    fun bind(search: FooterInfo) {
        // footerInfo is passed to getString, so it must hold a valid string resource id.
        searchFooterClearSearch.text = searchFooterClearSearch.context.getString(search.footerInfo)
        // adapterPosition is read when the tap happens, so it reflects moves since bind. It is
        // NO_POSITION if the row has been removed.
        searchFooterClearSearch.bindThrottledTouch {
            subject.onNext(FooterSearchClickAction(adapterPosition))
        }
    }
}
