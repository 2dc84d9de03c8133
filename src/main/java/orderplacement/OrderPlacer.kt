/*
 * Turns the checkout's product and order summary into a backend order, records the payment when
 * the order was paid, and then replaces the checkout with the confirmation screen. Callers must
 * set the product and the summary before calling submit, and setPaid decides whether the payment
 * step runs. Every failure is logged and switches the checkout activity to its error view with its
 * bottom bar usable again, and submit stops at that point.
 */
package orderplacement

import android.content.Intent
import app.checkout.CheckoutApi
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.domain.payment.PaymentServices
import com.norvino.beneficiary.feature.checkout.CheckOutActivity
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.confirmation.OrderResultActivity
import common.ApiResult
import customer.CustomerInfo
import lifecycle.ActivityProvider
import model.Product
import order.OrderRequest
import order.PaymentRequest

/**
 * Places the checkout's order with the backend and, once it is paid, records the payment
 * service's reference for it; then shows the order's confirmation in place of the checkout.
 */
class OrderPlacer(
    private val api: CheckoutApi,
    private val paymentServices: PaymentServices,
    private val activityProvider: ActivityProvider,
    private val logger: Logger
) {
    private var product: Product? = null
    private var orderSummary: OrderSummary? = null
    private var paid = false

    fun setProduct(product: Product) {
        this.product = product
    }

    fun setOrderSummary(orderSummary: OrderSummary) {
        this.orderSummary = orderSummary
    }

    fun setPaid(paid: Boolean) {
        this.paid = paid
    }

    suspend fun submit() {
        // When the product or the summary is missing, submit returns without logging anything or
        // showing the error view, unlike the checks below.
        val product = product ?: return
        val summary = orderSummary ?: return
        val details = summary.customerDetails
        // The shipping form is used first and the billing form as a fallback; in either case the
        // email comes from the details.
        val form = details?.shippingFormInfo ?: details?.billingFormInfo
        val shipping = summary.shippingMethod
        if (details == null || form == null || shipping == null) return failed("order without details or shipping")
        val request = OrderRequest(
            productId = product.id,
            quantity = summary.quantity,
            shippingMethodId = shipping.id,
            customer = CustomerInfo(
                email = details.email,
                preferredTreatment = form.preferredTreatment,
                firstName = form.firstName,
                lastName = form.lastName,
                fullAddress = form.fullAddress,
                city = form.city,
                postalCode = form.postalCode,
                country = form.country?.country.orEmpty(),
                province = form.province,
                phoneNumber = form.phoneNumber
            ),
            promoCode = summary.promoCodeInfo?.code
        )
        val order = when (val placed = api.placeOrder(request)) {
            is ApiResult.Success -> placed.data
            is ApiResult.Error -> return failed("order not placed", placed.throwable)
        }
        // The payment reference is sent only when paid was set, and a missing reference is sent as
        // an empty string. A failure here stops before the confirmation, with the order already
        // placed.
        if (paid) {
            val payment = api.submitPayment(PaymentRequest(order.id, paymentServices.reference.orEmpty()))
            if (payment is ApiResult.Error) return failed("payment of ${order.id} not recorded", payment.throwable)
        }
        // If no activity is in front, the order stays placed but no confirmation opens. Finishing
        // the checkout removes it, so back does not return to it.
        activityProvider.currentActivity?.let { activity ->
            activity.startActivity(Intent(activity, OrderResultActivity::class.java).putExtra(OrderResultActivity.ORDER_ID, order.id))
            activity.finish()
        }
    }

    /**
     * Only a CheckOutActivity in front gets the error view; with any other activity in front, the
     * failure is only logged.
     */
    private fun failed(what: String, error: Throwable? = null) {
        logger.e("OrderPlacer", what, error)
        (activityProvider.currentActivity as? CheckOutActivity)?.run {
            showErrorView()
            enableBottomBarActions()
        }
    }
}
