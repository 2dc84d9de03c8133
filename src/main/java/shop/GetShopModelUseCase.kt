package shop

import analytics.AnalyticsEvent
import cms.CmsService
import cmsconfig.BannerConfig
import cmsconfig.ColumnCategoriesConfig
import cmsconfig.ProductVignettesConfig
import common.ApiResult
import common.ImageSize
import common.ImageUrlProvider
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import shopmodel.PromoCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import com.norvino.smartboxbeneficiary.system.LanguageManager
import nonfatal.LogNonFatalUseCase
import products.ProductRepository
import shopmodel.BannerButton
import shopmodel.BannerSecondButton
import shopmodel.BannerText
import shopmodel.ProductNavigator
import shopmodel.ShopBanner
import shopmodel.ShopCategories
import shopmodel.ShopCategory
import shopmodel.ShopVignettes
import wishlist.WishListRepository

/**
 * Builds the shop screen model from the CMS home config. The banner, column categories and product
 * vignettes are each turned into display models, while navigation and selling points pass through
 * unchanged; all of this runs on Dispatchers.Default.
 */
class GetShopModelUseCase(
    private val cmsService: CmsService,
    private val productRepository: ProductRepository,
    private val wishListRepository: WishListRepository,
    private val languageManager: LanguageManager,
    private val imageUtils: ImageUrlProvider,
    private val logger: Logger,
    private val logNonFatalUseCase: LogNonFatalUseCase
) {

    // Returns null when the request fails or the config holds no section at all.
    suspend operator fun invoke(refresh: Boolean): ProductNavigator? = withContext(Dispatchers.Default) {
        // A failed request is logged and ends the call with null. On success the safe calls below
        // let the config itself be null, in which case every section stays null.
        val homeConfig = when (val result = cmsService.getHomeConfig(refresh)) {
            is ApiResult.Error -> {
                logger.error("GetShopModelUseCase", "Error when requesting Home Config", result.throwable)
                return@withContext null
            }
            is ApiResult.Success -> result.data
        }
        // Each section is built on its own, so a section that fails to parse becomes null without
        // stopping the others.
        homeConfig.run {
            // Selling points are left out of the emptiness check, so a config holding only selling
            // points still yields null.
            ProductNavigator(
                banner = this?.banner?.let { parseBanner(it) },
                categories = this?.columns?.let { parseColumnCategories(it) },
                vignettes = this?.vignettes?.let { extractProductVignettes(it) },
                navigation = this?.navigation,
                sellingPoints = this?.sellingPoints
            ).let { component ->
                if (component.banner == null && component.categories == null &&
                    component.vignettes == null && component.navigation == null) {
                    null
                } else {
                    component
                }
            }
        }
    }

    /**
     * Any exception thrown while mapping, for example by a color conversion or the image URL
     * lookup, is logged and drops only the banner, not the rest of the model.
     */
    private fun parseBanner(banner: BannerConfig): ShopBanner? = try {
        // The labels map is keyed by each entry's key, and with duplicate keys the later entry
        // wins, so entries (a→x, a→y) give {a=y}.
        ShopBanner(
            picture = imageUtils.getUrlForSize(banner.image, ImageSize.FULL_WIDTH),
            backgroundColor = banner.details?.let { details -> PromoCode.toColorInt(details.color) },
            firstText = banner.details?.firstText?.let {
                BannerText(
                    text = it.text,
                    color = PromoCode.toColorInt(it.color)
                )
            },
            secondText = banner.details?.secondText?.let {
                BannerText(
                    text = it.text,
                    color = PromoCode.toColorInt(it.color)
                )
            },
            firstButton = banner.details?.button?.let {
                // Only borderColor is optional here; the label color and background are always
                // converted when a button is present, and the second button below follows the same
                // shape.
                BannerButton(
                    text = it.label.text,
                    textColor = PromoCode.toColorInt(it.label.color),
                    backgroundColor = PromoCode.toColorInt(it.backgroundColor),
                    borderColor = it.borderColor?.let { color -> PromoCode.toColorInt(color) }
                )
            },
            title = banner.texts?.title,
            subtitle = banner.texts?.subtitle,
            labels = banner.texts?.labels?.entries?.associateBy({ it.key }) { entry -> entry.value },
            firstLabel = banner.texts?.labels?.firstLabel,
            secondLabel = banner.texts?.labels?.secondLabel,
            thirdLabel = banner.texts?.labels?.thirdLabel,
            secondButton = banner.details?.secondButton?.let {
                BannerSecondButton(
                    text = it.label.text,
                    textColor = PromoCode.toColorInt(it.label.color),
                    backgroundColor = PromoCode.toColorInt(it.backgroundColor),
                    borderColor = it.borderColor?.let { color -> PromoCode.toColorInt(color) }
                )
            },
            promoCode = banner.details?.promoCode?.let {
                // The promo code takes the same color set as a button: text color, background and
                // an optional border.
                PromoCode(it.code, PromoCode.toColorInt(it.color), PromoCode.toColorInt(it.backgroundColor),
                    it.borderColor?.let { color -> PromoCode.toColorInt(color) })
            },
            linkType = banner.linkType,
            linkId = banner.linkId,
            filters = banner.filters
        )
    } catch (error: Throwable) {
        logger.error("GetShopModelUseCase", "Error on parse banner info", error)
        null
    }

    /**
     * The try covers the whole loop, so one broken category makes the entire section null instead
     * of skipping just that category.
     */
    private fun parseColumnCategories(component: ColumnCategoriesConfig): ShopCategories? = try {
        val categories = mutableListOf<ShopCategory>()
        // Category images use HALL_WIDTH where the banner uses FULL_WIDTH; label maps are built as
        // in the banner, with later duplicate keys winning.
        component.categories.forEach {
            categories.add(
                ShopCategory(
                    picture = imageUtils.getUrlForSize(it.image, ImageSize.HALL_WIDTH),
                    title = it.title,
                    subtitle = it.subtitle,
                    tag = it.tag,
                    labels = it.labels?.entries?.associateBy({ it.key}) {entry -> entry.value},
                    firstLabel = it.labels?.firstLabel,
                    secondLabel = it.labels?.secondLabel,
                    thirdLabel = it.labels?.thirdLabel,
                    linkType = it.linkType,
                    linkId = it.linkId,
                    filters = it.filters
                )
            )
        }
        // Title and subtitle come from the column config itself, not from any category.
        ShopCategories(categories,component.title, component.subtitle)
    } catch (error: Throwable) {
        logger.error("GetShopModelUseCase", "Error on parse column categories info", error)
        null
    }

    /**
     * Loads the first page of products matching the CMS selection and marks those on the wish
     * list; returns null on a request error or any exception.
     */
    private suspend fun extractProductVignettes(component: ProductVignettesConfig): ShopVignettes? {
        // Built before the try so the failure report below can include the filters; a repeated
        // selection key keeps only its last value.
        val filters = component.selection.associateBy({ it.key }) { it.value }
        return try {
            // The wish list is fetched first, so a failure there skips the product request
            // entirely.
            val wishListIds = wishListRepository.getWishListIds(
                country = languageManager.location,
                language = languageManager.language
            )
            // Always asks for page 0 with at most 8 items and the "selection" sort, falling back
            // to the device default locale when none is selected. A request error returns null
            // without logging or reporting.
            val productList = when (val result = productRepository.getProducts(
                userLocale = languageManager.selectedLocale ?: Locale.getDefault(),
                page = MIN_PAGE_NUMBER,
                maxItems = maxItems,
                filters = filters,
                sort = "selection"
            )) {
                is ApiResult.Error -> return null
                is ApiResult.Success -> result.data
            }
            // A success with no product list still yields a section with an empty product list
            // rather than null.
            productList?.products?.map { productDto ->
                productDto.toVignette(wishListIds)
            }.run {
                ShopVignettes(
                    products = this ?: emptyList(),
                    title = component.title,
                    subtitle = component.subtitle,
                    filters = filters,
                    iconUrl = component.icon
                )
            }
        } catch (error: Throwable) {
            logger.error("GetShopModelUseCase", "Error on get product vignettes", error)
            // Besides the local log, the failure is reported as a non-fatal event carrying
            // language, country, brand, filters and sort.
            logNonFatalUseCase(AnalyticsEvent(
                source = AnalyticsEvent.AnalyticsSource.APP,
                name = "Failed to parse product vignettes",
                errorMsg = error.message,
                parameters = mapOf(
                    "language" to languageManager.language,
                    "country" to languageManager.location,
                    "brand" to "Examplebrand",
                    "filters" to filters.toString(),
                    "sort" to "selection"
                )
            ))
            null
        }
    }

    companion object {
        private const val MIN_PAGE_NUMBER = 0
        /**
         * Public, unlike MIN_PAGE_NUMBER; it caps how many vignettes one call can return.
         */
        const val maxItems = 8
    }
}
