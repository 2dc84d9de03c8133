/*
 * Adapter for a list of Info rows with four holder types, which also serves HeaderDecoration
 * through StickyHeaderSupport. update swaps the list, drops the cached sticky header holders and
 * applies a DiffUtil result computed with move detection. getHeaderView then builds and caches a
 * bound header holder per header position on demand. The list rows and the sticky header copies
 * all push their clicks into the same subject, so one subscriber sees every click.
 */
package com.norvino.smartboxbeneficiary.views.homepage.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.BoxInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.BuyBoxInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.HeaderInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.UpcomingInfo
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BoxViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BuyBoxViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.HeaderViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.UpcomingViewHolder
import io.reactivex.subjects.PublishSubject

/**
 * Homepage list: group headers, box rows, upcoming rows and the buy-box row. Every holder reports
 * its clicks through subject. Each row's headerIndex is the position of its group's header.
 */
class RecyclerWithHeadersAdapter : RecyclerView.Adapter<BaseViewHolder>(), StickyHeaderSupport {

    companion object {
        const val TAG = "RecyclerWithHeadersAdapter"

        const val HEADER_VIEW_TYPE = 0
        const val BOX_VIEW_TYPE = 1
        const val UPCOMING_VIEW_TYPE = 2
        const val BUY_BOX_VIEW_TYPE = 3
    }

    /**
     * Created once per adapter and handed to every holder it makes, including the sticky header
     * holders.
     */
    val subject: PublishSubject<ClickAction> = PublishSubject.create()

    private var listData: List<Info> = emptyList()

    /**
     * Sticky header holders, one per header position; cleared on every update.
     */
    private val headerHolders = HashMap<Int, HeaderViewHolder>()

    /**
     * Any view type other than the three listed, BOX_VIEW_TYPE among them, yields a BoxViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> HeaderViewHolder.create(parent, subject)
            UPCOMING_VIEW_TYPE -> UpcomingViewHolder.create(parent, subject)
            BUY_BOX_VIEW_TYPE -> BuyBoxViewHolder.create(parent, subject)
            else -> BoxViewHolder.create(parent, subject)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // UpcomingInfo is a BoxInfo, so it is tested first.
        return when (listData[position]) {
            is HeaderInfo -> HEADER_VIEW_TYPE
            is UpcomingInfo -> UPCOMING_VIEW_TYPE
            is BuyBoxInfo -> BUY_BOX_VIEW_TYPE
            else -> BOX_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int = listData.size

    /**
     * A holder and item that match none of these pairs are left unbound; the buy-box holder binds
     * without an item.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = listData[position]
        when {
            holder is HeaderViewHolder && item is HeaderInfo -> holder.bind(item)
            holder is UpcomingViewHolder && item is UpcomingInfo -> holder.bind(item)
            holder is BuyBoxViewHolder && item is BuyBoxInfo -> holder.bind()
            holder is BoxViewHolder && item is BoxInfo -> holder.bind(item)
        }
    }

    /**
     * listData is replaced before dispatching, so the adapter calls that follow read the new list.
     * Clearing headerHolders keeps sticky headers from showing text bound at old positions. The
     * diff runs on the calling thread.
     */
    fun update(newItems: List<Info>) {
        val oldItems = listData
        listData = newItems
        headerHolders.clear()
        DiffUtil.calculateDiff(DiffCallback(oldItems, newItems), true).dispatchUpdatesTo(this)
        Log.d(TAG, "update $newItems")
    }

    /**
     * Positions outside the list return false instead of throwing.
     */
    override fun isHeader(position: Int): Boolean = listData.getOrNull(position) is HeaderInfo

    /**
     * Example: for [Header, Box(headerIndex 0), Box(headerIndex 0), Header, Box(headerIndex 3)],
     * position 4 gives 3 and position 3 gives itself. Positions outside the list give NO_POSITION.
     */
    override fun getHeaderPositionForItem(position: Int): Int {
        val item = listData.getOrNull(position) ?: return RecyclerView.NO_POSITION
        if (item is HeaderInfo) return position
        // Rows before the first header point at a header that is not in the list.
        return item.headerIndex.takeIf { listData.getOrNull(it) is HeaderInfo } ?: RecyclerView.NO_POSITION
    }

    /**
     * Holders are created lazily and kept until the next update. The cast expects headerPosition
     * to come from getHeaderPositionForItem, which returns only positions that hold a HeaderInfo.
     */
    override fun getHeaderView(parent: RecyclerView, headerPosition: Int): View {
        val holder = headerHolders.getOrPut(headerPosition) {
            HeaderViewHolder.create(parent, subject).also { it.bind(listData[headerPosition] as HeaderInfo) }
        }
        return holder.itemView
    }

    /**
     * Box rows are the same item when they show the same box; other rows when they are equal.
     */
    private class DiffCallback(
        private val oldList: List<Info>,
        private val newList: List<Info>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Box rows match by concrete class and box id, so an UpcomingInfo and a plain BoxInfo for
         * the same box count as different items. Headers match by type, so a header whose text
         * changes is rebound in place rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return when {
                oldItem is BoxInfo && newItem is BoxInfo ->
                    oldItem.javaClass == newItem.javaClass && oldItem.box.id == newItem.box.id
                oldItem is HeaderInfo && newItem is HeaderInfo -> oldItem.headerType == newItem.headerType
                else -> oldItem == newItem
            }
        }

        /**
         * Full equality decides whether a matched row must be rebound.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
