// Stand-in for the payment service (Google Pay and card payments, a billing service that does
// not run here): every payment answers unpaid. Only a test may put a paying service in its place.
package payment

import com.norvino.beneficiary.domain.payment.PaymentServices
import com.norvino.smartboxbeneficiary.api.model.Price
import order.OrderIntent

class UnpaidPaymentServices : PaymentServices {

    class PaymentNotMade(price: Price) : Exception("No payment service on this device: ${price.amount} ${price.currencyCode} not paid")

    private var listener: ((PaymentServices.Result) -> Unit)? = null

    override val reference: String? = null

    override fun setResultListener(listener: (PaymentServices.Result) -> Unit) {
        this.listener = listener
    }

    override fun pay(price: Price, orderIntent: OrderIntent) {
        listener?.invoke(PaymentServices.Result.Failure(PaymentNotMade(price)))
    }
}
