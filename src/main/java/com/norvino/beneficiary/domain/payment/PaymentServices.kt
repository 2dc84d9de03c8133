package com.norvino.beneficiary.domain.payment

import com.norvino.smartboxbeneficiary.api.model.Price
import order.OrderIntent

/**
 * The payment service (Google Pay, card): it charges a price the way the buyer chose and tells
 * the listener how it ended.
 */
interface PaymentServices {

    sealed class Result {
        /** Paid; [reference] identifies the payment with the service. */
        data class Success(val reference: String) : Result()
        object Cancelled : Result()
        data class Failure(val error: Throwable) : Result()
    }

    /** The reference of the last payment made, null until one is. */
    val reference: String?

    fun setResultListener(listener: (Result) -> Unit)

    fun pay(price: Price, orderIntent: OrderIntent)
}
