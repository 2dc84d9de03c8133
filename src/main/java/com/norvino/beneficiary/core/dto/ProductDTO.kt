/*
 * Carries a Product through a Parcel by flattening it into plain fields. Prices become bare
 * amounts plus one shared currency code, and validity and experience type become enum names.
 * fromProduct flattens a Product and toProduct rebuilds it. Because only one currency is kept,
 * both rebuilt prices take the display price's currency, or the base price's when there is no
 * display price.
 */
package com.norvino.beneficiary.core.dto

import android.os.Parcelable
import com.norvino.smartboxbeneficiary.api.model.Price
import kotlinx.android.parcel.Parcelize
import model.Product
import model.VoucherValidity

/**
 * A product as it travels in an intent or a saved state.
 */
@Parcelize
data class ProductDTO(
    val id: String,
    val title: String,
    val description: String?,
    val imageUrls: List<String>?,
    val category: String?,
    val personCount: String?,
    val priceAmount: Float?,
    val basePriceAmount: Float?,
    val currencyCode: String?,
    val rating: Double?,
    val reviewsCount: Int?,
    val validityType: String?,
    val validityDuration: Int?,
    val validityDate: String?,
    val experienceType: String?,
    val experiencesCount: Int?,
    val locationsCount: Int?,
    val activityName: String?,
    val whatsIncluded: List<String>?,
    val whatNeedToKnow: List<String>?
) : Parcelable {

    /**
     * A price exists only when its amount is set, and a null currency code becomes an empty
     * string. Validity is rebuilt only when its type name is set, so a duration or date without a
     * type is dropped. valueOf throws IllegalArgumentException for a name that is not in its enum.
     */
    fun toProduct() = Product(
        id = id,
        title = title,
        description = description,
        imageUrls = imageUrls,
        category = category,
        personCount = personCount,
        displayPrice = priceAmount?.let { Price(it, currencyCode.orEmpty()) },
        basePrice = basePriceAmount?.let { Price(it, currencyCode.orEmpty()) },
        rating = rating,
        reviewsCount = reviewsCount,
        voucherValidity = validityType?.let { VoucherValidity(VoucherValidity.Type.valueOf(it), validityDuration, validityDate) },
        experienceType = experienceType?.let { Product.ExperienceType.valueOf(it) },
        experiencesCount = experiencesCount,
        locationsCount = locationsCount,
        activityName = activityName,
        whatsIncluded = whatsIncluded,
        whatNeedToKnow = whatNeedToKnow
    )

    companion object {
        // Example: display price null and base price 20.0 in EUR give priceAmount null,
        // basePriceAmount 20.0 and currencyCode "EUR". The arguments are positional, so their
        // order must match the constructor's field order exactly.
        fun fromProduct(product: Product) = ProductDTO(
            product.id, product.title, product.description, product.imageUrls, product.category, product.personCount,
            product.displayPrice?.amount, product.basePrice?.amount,
            (product.displayPrice ?: product.basePrice)?.currencyCode, product.rating, product.reviewsCount,
            product.voucherValidity?.type?.name, product.voucherValidity?.duration, product.voucherValidity?.date,
            product.experienceType?.name, product.experiencesCount, product.locationsCount, product.activityName,
            product.whatsIncluded, product.whatNeedToKnow
        )
    }
}
