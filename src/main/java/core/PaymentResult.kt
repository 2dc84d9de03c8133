package core

import errors.ApiError

/** The answer to a paid booking: the payment page, or the error with its HTTP status. */
sealed class PaymentResult<out T> {
    data class Success<out T>(val value: T) : PaymentResult<T>()

    data class Failure(val error: ApiError, val errorCode: String) : PaymentResult<Nothing>()
}
