package model

import com.norvino.smartboxbeneficiary.api.model.Price

/**
 * How a product shows in a list: its card's details, whether it can still be bought, and whether
 * it is on the user's wish list.
 */
data class ProductCard(val details: Details, val status: ProductStatus = ProductStatus.VALID, val isInWishlist: Boolean = false) {

    data class Details(
        val id: String,
        val name: String,
        val images: List<String>?,
        val price: Price?,
        val basePrice: Price?,
        val rating: Double?,
        val reviewsCount: Int?
    )

    companion object {
        fun of(product: Product) = ProductCard(Details(product.id, product.title, product.imageUrls, product.displayPrice,
            product.basePrice, product.rating, product.reviewsCount))
    }
}

/** Whether a product can be bought: VALID, still being checked (OUT_DATED), or not. */
enum class ProductStatus { VALID, FAILED, NOT_AVAILABLE, OUT_OF_STOCK, OUT_DATED }
