package com.norvino.beneficiary.api.model

/**
 * How a paid booking is paid; [PaymentMethod.value] is the name the API takes.
 */
data class PaymentDetails(val paymentMethod: PaymentMethod) {

    enum class PaymentMethod(val value: String) {
        VISA("VISA"),
        MASTERCARD("MASTERCARD"),
        PAYPAL("PAYPAL")
    }
}
