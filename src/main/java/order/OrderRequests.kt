package order

import com.norvino.smartboxbeneficiary.api.model.Price
import customer.CustomerInfo

data class CartRequest(val productId: String, val quantity: Int = 1)

data class OrderRequest(
    val productId: String,
    val quantity: Int,
    val shippingMethodId: String,
    val customer: CustomerInfo,
    val promoCode: String?
)

/**
 * An order as the backend recorded it, with its totals and its status ("paid" once the payment
 * service's reference is recorded).
 */
data class OrderResult(
    val id: String,
    val number: String,
    val date: String,
    val productId: String,
    val productName: String,
    val images: List<String>,
    val quantity: Int,
    val shippingMethod: String,
    val customer: CustomerInfo,
    val promoCode: String?,
    val itemsTotal: Price,
    val shippingPrice: Price,
    val discount: Price,
    val total: Price,
    val status: String
)

/** The reference that the payment service gave for an order's payment. */
data class PaymentRequest(val orderId: String, val reference: String)

data class PaymentResult(val orderId: String, val status: String)
