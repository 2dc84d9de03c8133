/*
 * Converts wishlist items between the domain model and the stored entity, turning status enums
 * into their names and back.
 */
package app.wishlist

import com.norvino.beneficiary.data.wishList.WishListEntity
import pe0.DateUtils
import sy.ProductStatus
import sy.WishListItem
import tx.Product

/**
 * Matching is exact and case-sensitive, so any other text, such as "valid" or "EXPIRED", becomes
 * NOT_AVAILABLE.
 */
fun statusFromString(status: String): ProductStatus {
    return when (status) {
        ProductStatus.VALID.name -> ProductStatus.VALID
        ProductStatus.FAILED.name -> ProductStatus.FAILED
        ProductStatus.OUT_OF_STOCK.name -> ProductStatus.OUT_OF_STOCK
        ProductStatus.OUT_DATED.name -> ProductStatus.OUT_DATED
        ProductStatus.NOT_AVAILABLE.name -> ProductStatus.NOT_AVAILABLE
        else -> ProductStatus.NOT_AVAILABLE
    }
}

/**
 * NOT_AVAILABLE and any other constant fall to else, so every status maps to a name that
 * statusFromString accepts.
 */
fun statusToString(status: ProductStatus): String {
    return when (status) {
        ProductStatus.VALID -> ProductStatus.VALID.name
        ProductStatus.FAILED -> ProductStatus.FAILED.name
        ProductStatus.OUT_OF_STOCK -> ProductStatus.OUT_OF_STOCK.name
        ProductStatus.OUT_DATED -> ProductStatus.OUT_DATED.name
        else -> ProductStatus.NOT_AVAILABLE.name
    }
}

fun WishListItem.toWishListEntity(country: String, language: String, lastUpdate: Long) = WishListEntity(
    variantId = product.variantId,
    productId = product.productId,
    oldPrice = product.oldPrice.toPriceLegacy(),
    price = product.price?.toPriceLegacy(),
    navRef = product.navRef?.toEntity(),
    availablePostCodes = product.availablePostCodes,
    maxOrderQuantity = product.maxOrderQuantity,
    image = product.images?.firstOrNull(),
    country = country,
    language = language,
    status = statusToString(status),
    // Falls back to the current time when the item carries no date
    wishListDate = wishListTime ?: DateUtils.now().toEpochMilli(),
    lastDataUpdate = lastUpdate
)

/**
 * A missing stored date becomes 0L rather than the current time, unlike the save direction;
 * oldPrice is converted unconditionally while price, navRef and image may be null.
 */
fun WishListEntity.toDomainItem(): WishListItem = WishListItem(
    product = Product(
        variantId = variantId,
        productId = productId,
        availablePostCodes = availablePostCodes,
        maxOrderQuantity = maxOrderQuantity,
        oldPrice = oldPrice.toPrice(),
        price = price?.toPrice(),
        navRef = navRef?.toDomain(),
        images = image?.let { listOf(it) }
    ),
    status = statusFromString(status),
    wishListTime = wishListDate ?: 0L,
    lastDataUpdate = lastDataUpdate
)
