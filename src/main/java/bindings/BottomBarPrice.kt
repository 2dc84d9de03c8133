package bindings

import com.norvino.smartboxbeneficiary.api.model.Price
import databinding.BottomBarBinding
import model.Product
import util.PriceFormatter
import java.util.Locale

/**
 * Shows the product's price; a price given without a currency is taken as in [currency].
 */
fun BottomBarBinding.setPrice(product: Product, currency: String) {
    val price = product.displayPrice ?: product.basePrice
    bottomBarPrice.text = price?.let {
        PriceFormatter.format(if (it.currencyCode.isEmpty()) Price(it.amount, currency) else it, Locale.getDefault())
    }
}
