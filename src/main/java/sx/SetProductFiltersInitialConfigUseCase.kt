package sx

import tx.ProductListConfig

/** Keeps the config that the product list opens with next (navigation.ShopNavigator reads it). */
class SetProductFiltersInitialConfigUseCase {

    var config: ProductListConfig? = null
        private set

    operator fun invoke(config: ProductListConfig) {
        this.config = config
    }
}
