package com.norvino.beneficiary.features.buyer.shop

import shopmodel.ProductNavigator

/** What the shop's home shows: its page loading, the page, or its failure. */
sealed class ShopState {
    object Loading : ShopState()
    object Error : ShopState()
    data class Content(
        val navigator: ProductNavigator,
        val isSearchFeatureEnabled: Boolean,
        val isWishListFeatureEnabled: Boolean,
        val hasWishListProducts: Boolean
    ) : ShopState()
}
