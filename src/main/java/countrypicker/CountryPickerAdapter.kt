/*
 * Lists string pairs in a RecyclerView, showing the second string of each pair as the country
 * name. Every view holder sends its clicks into one shared subject. submitItems replaces the list
 * and lets DiffUtil send only the changed rows to the adapter.
 */
package countrypicker

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import countrypicker2.CountryPickerViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.subjects.PublishSubject

class CountryPickerAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Passed to every holder built in onCreateViewHolder; being a PublishSubject, it replays
     * nothing, so clicks emitted before someone subscribes are lost.
     */
    val clickActions: PublishSubject<ClickAction> = PublishSubject.create()
    /**
     * Starts empty, so the first submitItems reports every pair as inserted.
     */
    private var items = listOf<Pair<String, String>>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Holders of any other BaseViewHolder type stay unbound; the pair's first string is never
        // shown.
        if (holder is CountryPickerViewHolder) {
            holder.setCountryName(items[position].second)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return CountryPickerViewHolder.create(parent, clickActions)
    }

    fun submitItems(newItems: List<Pair<String, String>>) {
        val oldList = this.items
        this.items = newItems

        // Runs on the calling thread with move detection on, so [A,B] to [B,A] dispatches a move.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(ItemDiffCallback(oldList, this.items), true)
        diffResult.dispatchUpdatesTo(this)
        Logger.log(TAG, "Update $items")
    }

    class ItemDiffCallback(private val oldList: List<Pair<String, String>>, private val newList: List<Pair<String, String>>) : DiffUtil.Callback() {

        /**
         * Both checks compare whole pairs, so a renamed entry counts as remove plus insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }
    }

    companion object {

        private const val TAG = "CountryPickerAdapter"
    }
}
