/*
 * Shows product cards in a RecyclerView list, diffing submitted lists by product id so only
 * changed rows are rebound. The initial products are submitted at construction. Later lists come
 * through submitProducts, or through updateProduct for a single card, which replaces the entry
 * that has the same id. Each bind also reports the bound product to the click listener.
 */
package product

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import databinding.ItemProductBinding
import listeners.ProductClickListener
import model.ProductCard as Product
import java.util.Locale

class ProductAdapter(
    products: List<Product>,
    private val selectedLocale: Locale,
    private val itemClickListeners: ProductClickListener
) : ListAdapter<Product, ProductViewHolder>(ProductDiffCallback()) {
    init {
        submitList(products)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProductViewHolder {
        val binding = ItemProductBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ProductViewHolder(binding, selectedLocale, itemClickListeners)
    }

    override fun onBindViewHolder(
        holder: ProductViewHolder,
        position: Int
    ) {
        val product = currentList[position]
        holder.bind(product)
        // holder.product was just set by bind, so this reports the product at this position.
        itemClickListeners.onProductBound(holder.product)
    }

    fun submitProducts(products: List<Product>) {
        submitList(products)
    }

    fun updateProduct(product: Product) {
        val updatedList = currentList.toMutableList()
        val index = indexOfProduct(product)
        // A product whose id is not in the current list is ignored rather than added.
        if (index != -1) {
            updatedList[index] = product
            submitList(updatedList)
        }
    }

    private fun indexOfProduct(product: Product): Int {
        return currentList.indexOfFirst { it.details.id == product.details.id }
    }

    private class ProductDiffCallback : DiffUtil.ItemCallback<Product>() {
        override fun areItemsTheSame(
            oldItem: Product,
            newItem: Product
        ): Boolean {
            return oldItem.details.id == newItem.details.id
        }

        override fun areContentsTheSame(
            oldItem: Product,
            newItem: Product
        ): Boolean {
            // Uses the product's equals, so any change in its data rebinds the row.
            return oldItem == newItem
        }
    }
}
