package model

import com.norvino.smartboxbeneficiary.api.model.Price

/**
 * A box the shop sells, as its details show it. [displayPrice] is what it sells for, [basePrice]
 * its regular price when it is reduced. An SESL box holds a single experience at a single place
 * ([activityName]), an SEML one several experiences at one place, an MEML one several at several
 * places ([locationsCount]).
 */
data class Product(
    val id: String,
    val title: String,
    val description: String? = null,
    val imageUrls: List<String>? = null,
    val category: String? = null,
    val personCount: String? = null,
    val displayPrice: Price? = null,
    val basePrice: Price? = null,
    val rating: Double? = null,
    val reviewsCount: Int? = null,
    val voucherValidity: VoucherValidity? = null,
    val experienceType: ExperienceType? = null,
    val experiencesCount: Int? = null,
    val locationsCount: Int? = null,
    val activityName: String? = null,
    val whatsIncluded: List<String>? = null,
    val whatNeedToKnow: List<String>? = null
) {
    enum class ExperienceType { SESL, SEML, MEML }
}

/**
 * How long a box's voucher stays valid: [duration] months, until [date] ("yyyy-MM-dd"), or for ever.
 */
data class VoucherValidity(val type: Type, val duration: Int? = null, val date: String? = null) {
    enum class Type { DURATION, DATE, UNLIMITED }
}
