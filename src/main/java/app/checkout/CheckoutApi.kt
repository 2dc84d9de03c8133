/*
 * Declares suspending checkout calls, covering configuration, customer info, cart items, order
 * placement and payment, each wrapping its outcome in ApiResult.
 */
package app.checkout

import customer.CustomerInfo
import common.ApiResult
import configuration.CheckoutConfig
import order.CartRequest
import order.OrderRequest
import order.OrderResult
import order.PaymentRequest
import order.PaymentResult

interface CheckoutApi {
    suspend fun fetchCheckoutConfig(): ApiResult<CheckoutConfig>
    suspend fun fetchCustomerInfo(): ApiResult<CustomerInfo>
    suspend fun submitCustomerInfo(info: CustomerInfo): ApiResult<Unit>
    /**
     * Cart-scoped calls take the cart id separately from the request body; this and
     * updateCartLocale return no data.
     */
    suspend fun addCartItem(cartId: String, request: CartRequest): ApiResult<Unit>
    suspend fun placeOrder(orderRequest: OrderRequest): ApiResult<OrderResult>
    suspend fun submitPayment(request: PaymentRequest): ApiResult<PaymentResult>
    suspend fun updateCartLocale(cartId: String, country: String, language: String): ApiResult<Unit>
}
