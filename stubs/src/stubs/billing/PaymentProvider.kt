// Stand-in for the payment provider (a billing service, not rebuilt): it takes no payment, so it
// answers that every order is unpaid. The payment page of an order (UpsellBackend.paymentPage) only
// shows the amount and leads back to the app's return address.
package stubs.billing

object PaymentProvider {

    /** Whether the order has been paid: never, as this stand-in takes no payment. */
    @Volatile
    var paid: (orderId: String) -> Boolean = { false }
}
