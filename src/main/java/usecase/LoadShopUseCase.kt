package usecase

import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger

/**
 * Reports the loading of the shop's screens to analytics: each start ([params.LoadShopParams]) and
 * each outcome (events.ShopLoadedEvent, events.ShopLoadFailedEvent).
 */
class LoadShopUseCase(private val logger: Logger) {
    suspend fun execute(event: Any) {
        logger.i("Analytics", "shop: ${event.javaClass.simpleName}")
    }
}
