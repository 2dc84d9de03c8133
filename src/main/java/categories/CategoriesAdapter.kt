/*
 * Shows the shop's categories in a RecyclerView. setItems swaps the whole list and redraws every
 * row. Each bound row shows the category's title and loaded picture and reports a click with that
 * category. A separate decoration spaces the grid's items evenly.
 */
package categories

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.smartboxbeneficiary.R
import shopmodel.ShopCategory

/** The shop's categories, each with its picture and title; a click opens it. */
class CategoriesAdapter(private val onClick: (ShopCategory) -> Unit) : RecyclerView.Adapter<CategoriesAdapter.Holder>() {

    private var items: List<ShopCategory> = emptyList()

    fun setItems(items: List<ShopCategory>) {
        this.items = items
        // With no finer change information, every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_shop_category, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = items[position]
        holder.title.text = category.title
        ImageLoader.load(category.picture, holder.picture, R.drawable.ic_box_placeholder)
        // The listener is set on each bind, so a recycled holder reports the category it now shows
        // rather than an earlier one.
        holder.itemView.setOnClickListener { onClick(category) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.category_picture)
        val title: TextView = view.findViewById(R.id.category_title)
    }
}

/** Leaves [spacing] pixels around each item of a grid. */
open class CategorySpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets half the spacing. With spacing 15, integer division gives 7, so
        // neighbours sit 14 pixels apart and edge items 7 pixels from the border.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
    }
}
