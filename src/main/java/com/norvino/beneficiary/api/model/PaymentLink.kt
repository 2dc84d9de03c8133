package com.norvino.beneficiary.api.model

/** The answer to a paid booking: the payment page to open. */
data class PaymentLink(val paymentUrl: String)

/** The answer to a Plus booking: its payment page, none when nothing is left to pay. */
data class OptionalPaymentLink(val paymentUrl: String?)
