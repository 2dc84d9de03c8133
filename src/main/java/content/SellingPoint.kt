package content

/**
 * A reason to buy from the shop, shown under its catalogue.
 */
data class SellingPoint(val text: String, val iconUrl: String? = null)
