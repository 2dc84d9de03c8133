/*
 * Binds a list of products to ProductViewHolder rows built from ProductCard. Card clicks from the
 * holders are mapped back to their Product by id and passed to the two callbacks of
 * VignetteListener. setItems replaces the list and redraws everything, and it also decides whether
 * the wish-list buttons stay visible when a row is bound.
 */
package vignettes

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import categories.CategorySpacingDecoration
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.smartboxbeneficiary.R
import databinding.ItemProductBinding
import listeners.ProductClickListener
import model.Product
import model.ProductCard
import product.ProductViewHolder
import java.util.Locale

/** What a vignette tells the shop: a click on the product, or on its wish-list heart. */
class VignetteListener(val onClick: (Product) -> Unit, val onFavouriteClick: (Product) -> Unit)

/**
 * The shop's product vignettes, as product cards in [locale]'s format; their wish-list hearts
 * show when the wish list does.
 */
class VignettesAdapter(private val listener: VignetteListener, private val locale: Locale?) :
    RecyclerView.Adapter<ProductViewHolder>() {

    /**
     * Replaced only by setItems; productOf searches it.
     */
    private var products: List<Product> = emptyList()
    private var wishListShown = false

    /**
     * A product click and an info click both report onClick; only the wish-list toggle reports
     * onFavouriteClick.
     */
    private val clicks = object : ProductClickListener {
        override fun onProductClick(product: ProductCard) = listener.onClick(productOf(product))
        override fun onInfoClick(product: ProductCard) = listener.onClick(productOf(product))
        override fun onWishlistToggle(product: ProductCard) = listener.onFavouriteClick(productOf(product))
    }

    fun setItems(products: List<Product>, wishListShown: Boolean) {
        this.products = products
        this.wishListShown = wishListShown
        // The whole list is redrawn; there is no diffing of items.
        notifyDataSetChanged()
    }

    override fun getItemCount() = products.size

    /**
     * Every holder shares the same click listener and the same locale, with the device locale used
     * when none is given.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder(
        ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false), locale ?: Locale.getDefault(), clicks
    )

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        // The card's wish-list flag is taken from the product each time a row is bound.
        holder.bind(ProductCard.of(product).copy(isInWishlist = product.isInWishList()))
        if (!wishListShown) {
            // Both the heart and the remove button are hidden when the wish list is not shown.
            holder.itemView.findViewById<View>(R.id.heart_corner_icon_button).setVisible(false)
            holder.itemView.findViewById<View>(R.id.remove_corner_icon_button).setVisible(false)
        }
    }

    /**
     * Matches on id against the current list; first throws if no product has that id.
     */
    private fun productOf(card: ProductCard) = products.first { it.id == card.details.id }
}

/** Leaves 8 dp around each vignette. */
class VignetteSpacingDecoration : CategorySpacingDecoration((8 * Resources.getSystem().displayMetrics.density).toInt())
