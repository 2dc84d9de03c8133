/*
 * Fills the product_info views with a rating, a price and a base price, taken from either a card's
 * details or a full product; both entry points pass their values to the one private show.
 */
package productinfo

import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.api.model.Price
import databinding.ProductInfoBinding
import model.Product
import model.ProductCard
import util.PriceFormat
import util.PriceFormatter
import java.util.Locale

/** Shows a product's rating and price, and its regular price when it is reduced. */
object ProductInfoBinder {
    fun bind(binding: ProductInfoBinding, details: ProductCard.Details, locale: Locale) =
        binding.show(details.rating, details.reviewsCount, details.price, details.basePrice, locale)
}

fun ProductInfoBinding.bindInfo(product: Product, displayConfig: PriceFormat) =
    show(product.rating, product.reviewsCount, product.displayPrice, product.basePrice, displayConfig.locale)

private fun ProductInfoBinding.show(rating: Double?, count: Int?, price: Price?, basePrice: Price?, locale: Locale) {
    // setRating runs first, then the view is shown; without a rating the view is hidden and count
    // is ignored.
    if (rating != null) ratingView.setRating(rating, count).also { ratingView.show() } else ratingView.hide()
    // A null price leaves empty text, and this view is never hidden, unlike the base price below.
    productPrice.text = price?.let { PriceFormatter.format(it, locale) }
    productBasePrice.text = basePrice?.let { PriceFormatter.format(it, locale) }
    if (basePrice != null) productBasePrice.show() else productBasePrice.hide()
}
