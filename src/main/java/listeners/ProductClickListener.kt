package listeners

import model.ProductCard

/** What a product card tells the screen that lists it. */
interface ProductClickListener {
    fun onProductClick(product: ProductCard)
    fun onInfoClick(product: ProductCard)
    fun onWishlistToggle(product: ProductCard)
    fun onProductBound(product: ProductCard) {}
}
