package payment

/**
 * The state of an upsell payment: the time left to pay, urgent near its end; refused (the
 * provider answered unpaid); or the time ran out.
 */
sealed class PaymentState {
    data class Pending(val remainingMillis: Long, val isUrgent: Boolean) : PaymentState()

    data class Failure(val remainingMillis: Long) : PaymentState()

    object Timeout : PaymentState()
}
