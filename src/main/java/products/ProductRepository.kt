package products

import common.ApiResult
import shop.ShopApi
import java.util.Locale

/** The shop's products, a page at a time. The catalogue is in one language, whatever [userLocale]. */
class ProductRepository(private val api: ShopApi) {
    @Suppress("UNUSED_PARAMETER")
    suspend fun getProducts(
        userLocale: Locale,
        page: Int,
        maxItems: Int,
        filters: Map<String, List<String>>,
        sort: String
    ): ApiResult<ShopApi.ProductPage> = try {
        ApiResult.Success(api.products(filters, sort, page, maxItems))
    } catch (error: Exception) {
        ApiResult.Error(error)
    }
}
