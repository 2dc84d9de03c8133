package errors

/**
 * A failed backend call, carrying its message and, where there is one, the exception that caused
 * it. Being a Throwable, it can also be thrown.
 */
class ApiError(message: String?, cause: Throwable? = null) : Exception(message, cause)

fun Throwable.toApiError(): ApiError = this as? ApiError ?: ApiError(message, this)
