package core

import failures.Failure

/**
 * Where a request of a screen stands: still loading, or failed with its [Failure].
 */
sealed class Resource {
    object Loading : Resource()

    class Error(private val error: Failure) : Resource() {
        fun error() = error
    }
}
