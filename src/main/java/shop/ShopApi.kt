package shop

import app.checkout.CheckoutApi
import cms.CmsService
import cmsconfig.HomeConfig
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient
import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO
import common.ApiResult
import configuration.CheckoutConfig
import customer.CustomerInfo
import experiences.Experience2
import filtermodel.Filter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import order.CartRequest
import order.OrderRequest
import order.OrderResult
import order.PaymentRequest
import order.PaymentResult
import model.Product
import promocode.PromoCodeInfo

/**
 * The shop's calls to the backend: its home page, catalogue and checkout. Each runs on the IO
 * dispatcher; the checkout's answer an ApiResult.
 */
class ShopApi(baseUrl: String) : ApiClient(baseUrl), CheckoutApi, CmsService {

    class ProductPage(val total: Int, val page: Int, val products: List<Product>)

    class ExperiencePage(val total: Int, val page: Int, val experiences: List<Experience2>)

    class FilterSections(val filters: List<Filter>)

    class Ribbon(val text: String, val backgroundColor: String, val textColor: String)

    class CartLocale(val country: String, val language: String)

    class ShippingMethods(val countries: List<String>, val methods: List<ShippingDTO>)

    class PromoCodeRequest(val code: String, val productId: String, val quantity: Int)

    /**
     * A page of the products that match [filters] (key to any of its values), sorted by [sort].
     */
    suspend fun products(filters: Map<String, List<String>>, sort: String?, page: Int, size: Int): ProductPage = io {
        request("GET", "shop/products",
            query = filters.entries.associate { "f.${it.key}" to it.value.joinToString(",") } +
                mapOf("sort" to sort, "page" to page, "size" to size),
            returnType = ProductPage::class.java)!!
    }

    suspend fun product(id: String): Product = io {
        request("GET", "shop/products/$id", returnType = Product::class.java)!!
    }

    suspend fun experiences(productId: String, page: Int, size: Int): ExperiencePage = io {
        request("GET", "shop/products/$productId/experiences", query = mapOf("page" to page, "size" to size),
            returnType = ExperiencePage::class.java)!!
    }

    suspend fun filters(): FilterSections = io { request("GET", "shop/filters", returnType = FilterSections::class.java)!! }

    /** The ribbon over the shop, or null when none is set. */
    suspend fun ribbon(): Ribbon? = io { request("GET", "shop/ribbon", returnType = Ribbon::class.java) }

    /** The shipping methods that can deliver a product, and the countries they reach. */
    suspend fun shippingMethods(productId: String): ShippingMethods = io {
        request("GET", "shop/shipping", query = mapOf("productId" to productId), returnType = ShippingMethods::class.java)!!
    }

    /** What [code] takes off [quantity] of a product; fails for a code the shop does not know. */
    suspend fun applyPromoCode(code: String, productId: String, quantity: Int): ApiResult<PromoCodeInfo> = io {
        apiResult {
            request("POST", "shop/promo-codes", body = PromoCodeRequest(code, productId, quantity), returnType = PromoCodeInfo::class.java)!!
        }
    }

    suspend fun order(id: String): ApiResult<OrderResult> = io {
        apiResult { request("GET", "shop/orders/$id", returnType = OrderResult::class.java)!! }
    }

    /** The shop's home page; the backend keeps no drafts, so [preview] changes nothing. */
    override suspend fun getHomeConfig(preview: Boolean): ApiResult<HomeConfig?> = io {
        apiResult { request("GET", "shop/home", returnType = HomeConfig::class.java) }
    }

    override suspend fun fetchCheckoutConfig(): ApiResult<CheckoutConfig> = io {
        apiResult { request("GET", "shop/checkout/config", returnType = CheckoutConfig::class.java)!! }
    }

    override suspend fun fetchCustomerInfo(): ApiResult<CustomerInfo> = io {
        apiResult { request("GET", "shop/customer", returnType = CustomerInfo::class.java) ?: throw NoSuchElementException("No customer details") }
    }

    override suspend fun submitCustomerInfo(info: CustomerInfo): ApiResult<Unit> = io {
        apiResult { request<Unit>("POST", "shop/customer", body = info) }.map()
    }

    override suspend fun addCartItem(cartId: String, request: CartRequest): ApiResult<Unit> = io {
        apiResult { request<Unit>("POST", "shop/carts/$cartId/items", body = request) }.map()
    }

    override suspend fun placeOrder(orderRequest: OrderRequest): ApiResult<OrderResult> = io {
        apiResult { request("POST", "shop/orders", body = orderRequest, returnType = OrderResult::class.java)!! }
    }

    override suspend fun submitPayment(request: PaymentRequest): ApiResult<PaymentResult> = io {
        apiResult {
            request("POST", "shop/orders/${request.orderId}/payments", body = request, returnType = PaymentResult::class.java)!!
        }
    }

    override suspend fun updateCartLocale(cartId: String, country: String, language: String): ApiResult<Unit> = io {
        apiResult { request<Unit>("POST", "shop/carts/$cartId/locale", body = CartLocale(country, language)) }.map()
    }

    private fun ApiResult<Unit?>.map(): ApiResult<Unit> = when (this) {
        is ApiResult.Success -> ApiResult.Success(Unit)
        is ApiResult.Error -> this
    }

    private suspend fun <T> io(call: () -> T): T = withContext(Dispatchers.IO) { call() }

    /** Runs [call] and wraps what it returns, or what it throws, in an ApiResult. */
    private inline fun <T> apiResult(call: () -> T): ApiResult<T> = try {
        ApiResult.Success(call())
    } catch (error: Exception) {
        ApiResult.Error(error)
    }
}
