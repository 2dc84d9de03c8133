package sy

import model.Product

/** A product on the user's wish list. */
data class WishListItem(val productId: String) {
    companion object {
        fun from(product: Product) = WishListItem(product.id)
    }
}
