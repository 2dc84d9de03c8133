package cmsconfig

import content.SellingPoint

/**
 * The shop's home page as the content service gives it: a banner, a grid of categories, a row of
 * products (vignettes) chosen by filters, and selling points. Colours are "#RRGGBB" texts; a link
 * opens a campaign ([linkType] "campaign", [linkId]) or the product list with [filters].
 */
data class HomeConfig(
    val banner: BannerConfig? = null,
    val columns: ColumnCategoriesConfig? = null,
    val vignettes: ProductVignettesConfig? = null,
    val navigation: String? = null,
    val sellingPoints: List<SellingPoint>? = null
)

data class BannerConfig(
    val image: String,
    val details: BannerDetails? = null,
    val texts: BannerTexts? = null,
    val linkType: String? = null,
    val linkId: String? = null,
    val filters: Map<String, List<String>>? = null
)

data class BannerDetails(
    val color: String,
    val firstText: TextConfig? = null,
    val secondText: TextConfig? = null,
    val button: ButtonConfig? = null,
    val secondButton: ButtonConfig? = null,
    val promoCode: PromoCodeConfig? = null
)

data class TextConfig(val text: String, val color: String)

data class ButtonConfig(val label: TextConfig, val backgroundColor: String, val borderColor: String? = null)

data class PromoCodeConfig(val code: String, val color: String, val backgroundColor: String, val borderColor: String? = null)

data class BannerTexts(val title: String? = null, val subtitle: String? = null, val labels: LabelsConfig? = null)

data class LabelsConfig(
    val entries: List<LabelEntry>? = null,
    val firstLabel: String? = null,
    val secondLabel: String? = null,
    val thirdLabel: String? = null
)

data class LabelEntry(val key: String, val value: String)

data class ColumnCategoriesConfig(val title: String, val subtitle: String? = null, val categories: List<CategoryConfig>)

data class CategoryConfig(
    val image: String,
    val title: String,
    val subtitle: String? = null,
    val tag: String? = null,
    val labels: LabelsConfig? = null,
    val linkType: String? = null,
    val linkId: String? = null,
    val filters: Map<String, List<String>>? = null
)

data class ProductVignettesConfig(
    val title: String,
    val subtitle: String? = null,
    val icon: String? = null,
    val selection: List<SelectionEntry>
)

data class SelectionEntry(val key: String, val value: List<String>)
