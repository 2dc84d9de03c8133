/*
 * Shows a mixed list of Info rows in a RecyclerView and picks a holder for each row from the
 * item's class. getItemViewType maps an item to a type, onCreateViewHolder turns that type into a
 * holder, and onBindViewHolder fills the holder only when holder and item classes match. Every
 * holder shares one subject, so taps from any row reach subscribers as ClickAction objects. update
 * replaces the list and lets DiffUtil send the change notifications.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.FilterInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.PredictiveSearchInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.PreviousPredictiveSearchInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.SearchInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.FooterViewHolder
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.PredictiveSearchViewHolder
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.SearchViewHolder
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model.FooterInfo
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model.HeaderInfo
import io.reactivex.subjects.PublishSubject

class SearchAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    private var searchAdapterRecyclerView: RecyclerView? = null

    /**
     * Subscribers see only the actions emitted after they subscribe. Each action carries the
     * position read from its holder at tap time.
     */
    val subject = PublishSubject.create<ClickAction>()

    /**
     * This list is empty until the first update, so getItemCount returns 0 until then.
     */
    private var listData : List<Info> = listOf()

    companion object {
        const val TAG = "SearchAdapter"
        const val SEARCH_INFO = 1
        const val PREDICTIVE_SEARCH_INFO = 2
        const val NO_INFO = 3
        const val HEADER_INFO = 4
        const val FOOTER_INFO = 5
    }

    /**
     * HEADER_INFO, NO_INFO and PREDICTIVE_SEARCH_INFO all fall to else and get a
     * PredictiveSearchViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            when (viewType) {
                SEARCH_INFO -> SearchViewHolder.create(parent, subject)
                FOOTER_INFO -> FooterViewHolder.create(parent, subject)
                else -> PredictiveSearchViewHolder.create(parent, subject)
            }

    override fun getItemCount() = listData.size

    /**
     * A pair with no matching branch, such as a HeaderInfo in a PredictiveSearchViewHolder, is
     * only logged, and the row keeps its layout content.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = listData[position]
        when {
            holder is SearchViewHolder && item is FilterInfo -> holder.bind(item.filter)
            holder is PredictiveSearchViewHolder && item is PredictiveSearchInfo -> holder.bind(item)
            holder is FooterViewHolder && item is FooterInfo -> holder.bind(item)
            else -> Log.v(TAG, "Holder is $holder and item is $item")
        }
    }

    /**
     * Branches are checked from top to bottom and the first match wins. Any class not listed
     * becomes NO_INFO.
     */
    override fun getItemViewType(position: Int): Int =
            when (listData[position]) {
                is HeaderInfo -> HEADER_INFO
                is FooterInfo -> FOOTER_INFO
                is SearchInfo, is PreviousPredictiveSearchInfo -> SEARCH_INFO
                is PredictiveSearchInfo -> PREDICTIVE_SEARCH_INFO
                else -> NO_INFO
            }

    /**
     * The RecyclerView is held only while the adapter is attached, so getRecyclerView returns null
     * at other times.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.searchAdapterRecyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.searchAdapterRecyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * listData is replaced before dispatchUpdatesTo because the notifications it sends make
     * RecyclerView count and bind rows against the new list. calculateDiff runs synchronously on
     * the calling thread.
     */
    fun update(newInfos: List<Info>) {
        val previousList = listData
        listData = newInfos
        val result = DiffUtil.calculateDiff(DiffCallback(previousList, listData))
        result.dispatchUpdatesTo(this)
        Log.v(TAG, "Update $listData")
    }

    fun getRecyclerView() : RecyclerView? {
        return searchAdapterRecyclerView
    }
}
