/*
 * Adapters and a decoration for the product screen: a bullet list that shows a limited number of
 * texts until expanded, a pager of images loaded by URL, and spacing between list rows.
 */
package productlists

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.beneficiary.core.utils.imagePlaceholder

enum class BulletListType { WHATS_INCLUDED, WHAT_NEED_TO_KNOW }

/**
 * A list of short texts, each after [iconRes]: the first [maxItems] until expanded.
 */
class BulletListAdapter(
    private val itemList: List<String>,
    val type: BulletListType,
    @DrawableRes private val iconRes: Int,
    private val maxItems: Int,
) : RecyclerView.Adapter<BulletListAdapter.ViewHolder>() {

    /**
     * Starts collapsed; toggleExpanded flips it and redraws everything, since the item count
     * changes.
     */
    private var expanded = false

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** Shows all the items, or the first ones again; true once expanded. */
    fun toggleExpanded(): Boolean {
        expanded = !expanded
        notifyDataSetChanged()
        return expanded
    }

    /**
     * With maxItems 3 and 5 texts this gives 3 while collapsed and 5 when expanded; with 2 texts
     * it gives 2 either way.
     */
    override fun getItemCount() = if (expanded) itemList.size else minOf(maxItems, itemList.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context).apply {
        // This setter takes pixels, not dp.
        compoundDrawablePadding = 16
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = itemList[position]
    }
}

/** The product's images, one a page. */
class HeaderImageAdapter(private val imageUrls: List<String>) : PagerAdapter() {

    override fun getCount() = imageUrls.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so a page matches only its own
     * view.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(container.context).also { image ->
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // The page must be added to container here, before the image load starts with a
        // placeholder from imagePlaceholder.
        container.addView(image)
        ImageLoader.load(imageUrls[position], image, imagePlaceholder(image))
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}

/** [space] pixels under each item but the last. */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With 4 items, positions 0 to 2 get space below and position 3 gets none. An unbound
        // view's position of -1 also gets space, while a missing adapter makes the bound -1, so no
        // item gets space.
        if (parent.getChildAdapterPosition(view) < (parent.adapter?.itemCount ?: 0) - 1) outRect.bottom = space
    }
}
