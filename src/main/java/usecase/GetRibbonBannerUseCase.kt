package usecase

import banners.BannerModel
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import shop.ShopApi

/**
 * The ribbon over the shop, as the backend sets it; kept once loaded until a refresh is forced.
 * Null when there is none, or when it cannot be loaded.
 */
class GetRibbonBannerUseCase(private val api: ShopApi, private val logger: Logger) {

    private var cached: BannerModel? = null

    suspend operator fun invoke(forceRefresh: Boolean): BannerModel? {
        if (!forceRefresh) cached?.let { return it }
        return try {
            api.ribbon()?.let { BannerModel(it.text, it.backgroundColor, it.textColor) }.also { cached = it }
        } catch (error: Exception) {
            logger.e("GetRibbonBannerUseCase", "ribbon", error)
            null
        }
    }
}
