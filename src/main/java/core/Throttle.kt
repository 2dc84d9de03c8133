package core

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Calls closer together than this count as one (a double tap).
 */
private const val THROTTLE_MILLIS = 500L

/**
 * Returns a function that runs [action] in [scope] with its arguments, and ignores the calls that
 * come within THROTTLE_MILLIS of the last one it ran.
 */
fun <A, B> throttledBiAction(scope: CoroutineScope, action: suspend (A, B) -> Unit): (A, B) -> Unit {
    var lastRun = -THROTTLE_MILLIS
    return { first, second ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastRun >= THROTTLE_MILLIS) {
            lastRun = now
            scope.launch { action(first, second) }
        }
    }
}

fun <T> throttledAction(scope: CoroutineScope, action: suspend (T) -> Unit): (T) -> Unit {
    val throttled = throttledBiAction<T, Unit>(scope) { value, _ -> action(value) }
    return { value -> throttled(value, Unit) }
}

fun throttledCallback(scope: CoroutineScope, callback: suspend () -> Unit): () -> Unit {
    val throttled = throttledBiAction<Unit, Unit>(scope) { _, _ -> callback() }
    return { throttled(Unit, Unit) }
}
