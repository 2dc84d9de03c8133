package experiences

import images.ImageModel

/**
 * An experience that a box includes, with the price range of what it offers.
 */
data class Experience2(
    val id: String,
    val title: String,
    val images: List<ImageModel>? = null,
    val pricing: Pricing = Pricing()
) {
    data class Pricing(val priceRange: PriceRange? = null)

    data class PriceRange(val min: Int, val max: Int)
}
