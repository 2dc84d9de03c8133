package result

import errors.ApiError

/**
 * The outcome of a backend call: its value, or the error that stopped it.
 */
sealed class ApiResult<out T> {
    data class ApiSuccess<out T>(val data: T) : ApiResult<T>()
    data class ApiFailure(val error: ApiError) : ApiResult<Nothing>()
}
