package navigation

import com.norvino.beneficiary.features.buyer.product.details.ProductDetailsActivity
import com.norvino.beneficiary.features.buyer.productList.ProductListActivity
import lifecycle.ActivityProvider
import sx.SetProductFiltersInitialConfigUseCase

/** Opens a product's details from the current activity. */
class ProductNavigator(private val activityProvider: ActivityProvider) {
    fun openProduct(productId: String) {
        activityProvider.currentActivity?.let { it.startActivity(ProductDetailsActivity.intent(it, productId)) }
    }
}

/** Opens the product list with the config last set (SetProductFiltersInitialConfigUseCase). */
class ShopNavigator(
    private val activityProvider: ActivityProvider,
    private val initialConfig: SetProductFiltersInitialConfigUseCase
) {
    fun open() {
        val config = initialConfig.config
        activityProvider.currentActivity?.let {
            it.startActivity(ProductListActivity.intent(it, config?.name.orEmpty(), config?.filters?.baseFilters.orEmpty()))
        }
    }
}

/**
 * Opens the user's wish list. No screen of the app shows it: the shop hides its button while the
 * wish-list feature is off (FeatureFlag.BUYERS_FLOW_WISH_LIST_FEATURE), and nothing implements it.
 */
interface BannerNavigator {
    fun open()
}
