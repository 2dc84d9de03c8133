package failures

/**
 * A request that failed, with the error the backend or the connection gave.
 */
open class Failure(val cause: Throwable) {
    fun message(): String = cause.message.orEmpty()
}

/**
 * The account's session is no longer valid (the backend answered 401).
 */
class SessionError(cause: Throwable) : Failure(cause)
