/*
 * Four wrappers over one WishListRepository, each forwarding a single call: the list flow, an
 * emptiness check, adding an item and removing by product id.
 */
package ty

import sy.WishListItem
import wishlist.WishListRepository

class GetWishListFlowUseCase(private val repository: WishListRepository) {
    fun getWishList() = repository.wishList
}

class HasWishListProductsUseCase(private val repository: WishListRepository) {
    /**
     * Reads the list's current value once, so the answer does not follow later changes.
     */
    operator fun invoke() = repository.wishList.value.isNotEmpty()
}

class AddWishListProductUseCase(private val repository: WishListRepository) {
    operator fun invoke(item: WishListItem) = repository.add(item)
}

class RemoveWishListProductUseCase(private val repository: WishListRepository) {
    operator fun invoke(productId: String) = repository.remove(productId)
}
