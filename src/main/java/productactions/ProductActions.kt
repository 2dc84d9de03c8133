/*
 * Starts the checkout of a product. CartStore adds the product to a backend cart under a random id
 * created once per store, sets the cart's country and language, and opens the checkout screen with
 * the product. ExperiencesNavigator opens the experiences that a product includes. Both act on the
 * activity in front and open nothing when there is none.
 */
package productactions

import android.content.Intent
import app.checkout.CheckoutApi
import app.checkout.LocaleProvider
import com.norvino.beneficiary.core.dto.ProductDTO
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.feature.checkout.CheckOutActivity
import com.norvino.beneficiary.features.buyer.product.details.experiences.IncludedExperiencesActivity
import android.os.Bundle
import common.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lifecycle.ActivityProvider
import model.Product
import order.CartRequest
import java.util.UUID

/**
 * The user's cart: a product added to it goes to the backend's cart, in the user's country and
 * language, and to the checkout.
 */
class CartStore(
    private val api: CheckoutApi,
    private val localeProvider: LocaleProvider,
    private val activityProvider: ActivityProvider,
    private val logger: Logger
) {
    /**
     * A CartStore has one id for its lifetime, so every product it adds goes to the same cart.
     */
    val cartId: String = UUID.randomUUID().toString()
    private val scope = CoroutineScope(Dispatchers.Main)

    fun add(product: Product) {
        // The network calls run in this main-thread scope while the checkout opens immediately,
        // without waiting for the item to be added.
        scope.launch {
            val added = api.addCartItem(cartId, CartRequest(product.id))
            val locale = localeProvider.currentLocale()
            // The locale is updated only after a successful add, and only when a locale is known.
            if (added is ApiResult.Success && locale != null) api.updateCartLocale(cartId, locale.country, locale.language)
            if (added is ApiResult.Error) logger.e("CartStore", "cart $cartId: ${product.id}", added.throwable)
        }
        // The product travels as a parcelable ProductDTO inside a bundle, and PRODUCT_KEY serves
        // as both the extra's key and the key inside the bundle.
        activityProvider.currentActivity?.let { activity ->
            activity.startActivity(Intent(activity, CheckOutActivity::class.java)
                .putExtra(CheckOutActivity.PRODUCT_KEY, Bundle().apply { putParcelable(CheckOutActivity.PRODUCT_KEY, ProductDTO.fromProduct(product)) }))
        }
    }
}

/** Opens the experiences that a product includes. */
class ExperiencesNavigator(private val activityProvider: ActivityProvider) {
    fun open(product: Product) {
        val activity = activityProvider.currentActivity ?: return
        activity.startActivity(IncludedExperiencesActivity.intent(activity, product))
    }
}
