package shopmodel

import android.graphics.Color
import content.SellingPoint
import model.Product

/**
 * The shop's home page as it shows: its banner, categories, product vignettes and selling points.
 */
data class ProductNavigator(
    val banner: ShopBanner?,
    val categories: ShopCategories?,
    val vignettes: ShopVignettes?,
    val navigation: String?,
    val sellingPoints: List<SellingPoint>? = null
)

/**
 * The banner over the shop. Its first and second texts show as its title and subtitle; its first
 * button opens what its link names (a campaign, or the products of [filters]).
 */
data class ShopBanner(
    val picture: String,
    val backgroundColor: Int?,
    val firstText: BannerText?,
    val secondText: BannerText?,
    val firstButton: BannerButton?,
    val title: String?,
    val subtitle: String?,
    val labels: Map<String, String>?,
    val firstLabel: String?,
    val secondLabel: String?,
    val thirdLabel: String?,
    val secondButton: BannerSecondButton?,
    val promoCode: PromoCode? = null,
    val linkType: String? = null,
    val linkId: String? = null,
    val filters: Map<String, List<String>>? = null,
    val sortBy: String? = null,
    val query: String? = null,
    val deeplink: String? = null
)

data class BannerText(val text: String, val color: Int)

data class BannerButton(val text: String, val textColor: Int, val backgroundColor: Int, val borderColor: Int?)

data class BannerSecondButton(val text: String, val textColor: Int, val backgroundColor: Int, val borderColor: Int?)

/** A promo code that the banner offers to copy, in its colours. */
data class PromoCode(val code: String, val textColor: Int, val backgroundColor: Int, val strokeColor: Int?) {
    companion object {
        /** The colour of a "#RRGGBB" (or "#AARRGGBB") text; throws for any other text. */
        fun toColorInt(color: String): Int = Color.parseColor(color)
    }
}

data class ShopCategories(val items: List<ShopCategory>, val title: String, val subtitle: String?)

/** A category of the shop; a click opens what its link names. */
data class ShopCategory(
    val picture: String,
    val title: String,
    val subtitle: String?,
    val tag: String?,
    val labels: Map<String, String>?,
    val firstLabel: String?,
    val secondLabel: String?,
    val thirdLabel: String?,
    val linkType: String? = null,
    val linkId: String? = null,
    val filters: Map<String, List<String>>? = null,
    val sortBy: String? = null,
    val query: String? = null,
    val deeplink: String? = null
)

/** A row of products chosen by [filters], which "see more" opens in the product list. */
data class ShopVignettes(
    val products: List<Product>,
    val title: String,
    val subtitle: String?,
    val filters: Map<String, List<String>>,
    val iconUrl: String? = null
)
