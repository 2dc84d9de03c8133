package common

/**
 * The outcome of a call to the backend: its data, or the error that stopped it.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val throwable: Throwable) : ApiResult<Nothing>()
}

/**
 * Runs [call] and wraps what it returns, or what it throws, in an ApiResult.
 */
inline fun <T> apiResult(call: () -> T): ApiResult<T> = try {
    ApiResult.Success(call())
} catch (error: Exception) {
    ApiResult.Error(error)
}
