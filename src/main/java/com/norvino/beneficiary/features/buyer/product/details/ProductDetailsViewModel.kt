/*
 * Holds one product's screen state as a stream of states. It loads the product from the shop
 * backend by the id in the extras and keeps it for later loads. It also moves the product in and
 * out of the wish list, and starts a checkout only when the device has a payment method. Each
 * action sets states in order, so observers see an intermediate state before the result.
 */
package com.norvino.beneficiary.features.buyer.product.details

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import checkout.CheckoutResult
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.isLoggedIn
import kf.StatePersistence
import model.PaymentMethod
import model.Product
import shop.ShopApi
import sy.WishListItem
import wishlist.WishListRepository
import viewstate.BaseViewState

sealed class ProductDetailsState : BaseViewState {
    object Idle : ProductDetailsState()
    object Loading : ProductDetailsState()
    object LoadFailed : ProductDetailsState()
    data class ProductLoaded(val product: Product) : ProductDetailsState()
    data class WishListStatus(val isInWishList: Boolean) : ProductDetailsState()
    data class AddedToCart(val product: Product) : ProductDetailsState()
    object NoPaymentMethod : ProductDetailsState()
    object CheckoutStarted : ProductDetailsState()
    object CheckoutFailed : ProductDetailsState()
    data class CheckoutCompleted(val product: Product, val result: CheckoutResult) : ProductDetailsState()
}

/**
 * A product's details (extra [PRODUCT_ID]), loaded from the backend, and its purchase: buying it
 * takes it to the checkout.
 */
class ProductDetailsViewModel(
    extras: Bundle?,
    private val api: ShopApi,
    private val logger: Logger,
    private val wishList: WishListRepository
) : ViewModel(), StatePersistence<ProductDetailsState> {

    private val productId = extras?.getString(PRODUCT_ID)
    private val mutableState = MutableLiveData<ProductDetailsState>(ProductDetailsState.Idle)
    override val state: LiveData<ProductDetailsState> get() = mutableState
    private var product: Product? = null
    /**
     * Computed on each read from the repository's current list, so it reflects the list at that
     * moment; always false without an id.
     */
    private val inWishList get() = productId != null && wishList.wishList.value.any { it.productId == productId }

    suspend fun loadProduct() {
        // A product already fetched is emitted again without a network call.
        product?.let { mutableState.value = ProductDetailsState.ProductLoaded(it); return }
        reloadProduct()
    }

    suspend fun reloadProduct() {
        // With no id in the extras there is nothing to fetch, so the screen gets LoadFailed
        // straight away.
        val id = productId ?: return run { mutableState.value = ProductDetailsState.LoadFailed }
        mutableState.value = ProductDetailsState.Loading
        // Any exception from the fetch is logged and becomes LoadFailed; the cached product is
        // replaced only on success.
        mutableState.value = try {
            ProductDetailsState.ProductLoaded(api.product(id).also { product = it })
        } catch (error: Exception) {
            logger.e("ProductDetailsViewModel", "product $id", error)
            ProductDetailsState.LoadFailed
        }
    }

    /** Starts buying the product, with the payment methods that the device offers. */
    suspend fun purchaseProduct() {
        // Buying needs a loaded product; before one is loaded this reports CheckoutFailed.
        val product = product ?: return run { mutableState.value = ProductDetailsState.CheckoutFailed }
        mutableState.value = ProductDetailsState.CheckoutStarted
        mutableState.value = if (PaymentMethod.all().isEmpty()) ProductDetailsState.NoPaymentMethod
        else ProductDetailsState.CheckoutCompleted(product, CheckoutResult(listOf(product)))
    }

    /** The product joins or leaves the user's wish list, the one the shop shows. */
    suspend fun toggleWishList() {
        val id = productId ?: return
        if (inWishList) wishList.remove(id) else wishList.add(WishListItem(id))
        // inWishList is read again after the change, so the status emitted is the list's state
        // after the add or remove.
        mutableState.value = ProductDetailsState.WishListStatus(inWishList)
    }

    suspend fun loadWishListStatus() {
        mutableState.value = ProductDetailsState.WishListStatus(inWishList)
    }

    /**
     * Reads the app-wide store, not anything this view model holds.
     */
    fun isLoggedIn(): Boolean = mainStore.state.isLoggedIn

    /** Whether the product shows as a preview (no product to buy): then no wish list. */
    fun isPreviewMode(): Boolean = productId == null

    companion object {
        const val PRODUCT_ID = "ProductDetailsViewModel.productId"
    }
}
