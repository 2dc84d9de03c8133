package wishlist

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import sy.WishListItem

/**
 * The user's wish list, kept on the device while the app runs; one list, whatever the country
 * and language.
 */
class WishListRepository {

    private val items = MutableStateFlow<List<WishListItem>>(emptyList())

    val wishList: StateFlow<List<WishListItem>> get() = items

    @Suppress("UNUSED_PARAMETER")
    fun getWishListIds(country: String, language: String): List<String> = items.value.map { it.productId }

    fun add(item: WishListItem) = items.update { list -> list.filterNot { it.productId == item.productId } + item }

    fun remove(productId: String) = items.update { list -> list.filterNot { it.productId == productId } }
}
