/*
 * Tells DiffUtil how two snapshots of Info rows relate, so SearchAdapter.update can notify only
 * the rows that changed. Both checks first match old and new items as a pair of the same type and
 * compute whether that pair differs. They then invert the result with not(), so a pair of mixed
 * types, or of types not listed, counts as different.
 */
package com.norvino.smartboxbeneficiary.views.search.adapters

import androidx.recyclerview.widget.DiffUtil
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.info.FilterInfo
import com.norvino.smartboxbeneficiary.views.base.models.info.Info
import com.norvino.smartboxbeneficiary.views.base.models.info.PredictiveSearchInfo
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model.FooterInfo
import com.norvino.smartboxbeneficiary.views.search.adapters.viewholder.model.HeaderInfo

class DiffCallback(
        private val oldList: List<Info>,
        private val newList: List<Info>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Identity is decided by filter for filters, placeId for predictive rows, and the info value
     * for headers and footers. Example: two PredictiveSearchInfo with the same placeId give false
     * from !=, which becomes true after not().
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        val areItemsTheSame = when {
            old is FilterInfo && new is FilterInfo -> old.filter != new.filter
            old is PredictiveSearchInfo && new is PredictiveSearchInfo -> old.item.placeId != new.item.placeId
            old is HeaderInfo && new is HeaderInfo -> old.headerInfo != new.headerInfo
            old is FooterInfo && new is FooterInfo -> old.footerInfo != new.footerInfo
            else -> true
        }.not()
        Log.v("SearchAdapter", "areItemsTheSame: $oldItemPosition -> $newItemPosition = $areItemsTheSame || $old -> $new")
        return areItemsTheSame
    }

    /**
     * There is no PredictiveSearchInfo branch here, so such a pair falls to else and is always
     * reported as changed, and DiffUtil dispatches a change for it.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]

        val result = when {
            old is FilterInfo && new is FilterInfo -> old.filter != new.filter
            old is HeaderInfo && new is HeaderInfo -> old.headerInfo != new.headerInfo
            old is FooterInfo && new is FooterInfo -> old.footerInfo != new.footerInfo
            else -> true
        }.not()

        Log.v("SearchAdapter", "areContentsTheSame: $oldItemPosition -> $newItemPosition = $result || $old -> $new")
        return result
    }
}
