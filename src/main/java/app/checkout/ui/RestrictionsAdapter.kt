/*
 * Lists restriction items, either collapsed to the first three or expanded to all of them.
 * setItems only stores the full list; rows change only when setExpanded copies a prefix into
 * visibleItems and refreshes. Callers therefore call setExpanded after each setItems. Counting,
 * typing and binding all read visibleItems.
 */
package app.checkout.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import headers.HeaderIndexed as ListItem
import io.reactivex.subjects.PublishSubject

class RestrictionsAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    private sealed class ViewTypes(val type: Int) {

        object ItemType : ViewTypes(0)
    }

    private var visibleItems = listOf<ListItem>()
    private var allItems = listOf<ListItem>()
    private val clicks = PublishSubject.create<ClickAction>()

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only RestrictionInfo maps to type 0; other items fall back to the base adapter's type.
        return when (visibleItems[position]) {
            is RestrictionInfo -> ViewTypes.ItemType.type
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Holders of other types, or items that are not RestrictionInfo, are left unbound.
        when (holder) {
            is RestrictionViewHolder -> (visibleItems[position] as? RestrictionInfo)?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ViewTypes.ItemType.type -> RestrictionViewHolder.create(parent, clicks)
            else -> super.createViewHolder(parent, viewType)
        }
    }

    fun setItems(newItems: List<ListItem>) {
        allItems = newItems
    }

    fun setExpanded(expanded: Boolean) {
        // Collapsed state shows at most the first three items
        val limit = if (expanded) {
            allItems.size
        } else {
            3
        }
        // take() clamps the limit, so two items collapsed still show two, and five show three.
        visibleItems = allItems.take(limit)
        notifyDataSetChanged()
    }
}
