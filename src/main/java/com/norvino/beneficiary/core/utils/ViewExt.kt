package com.norvino.beneficiary.core.utils

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Returns a lambda that calls [callback] once it has been invoked [tickCount] times,
 * each invocation counting only for [delayMillis].
 */
fun createTickCallback(
    tickCount: Int,
    delayMillis: Long,
    callback: () -> Unit
): () -> Unit {
    var ticks = 0
    return {
        // Count changes run on the main thread, so taps never race.
        GlobalScope.launch(Dispatchers.Main) {
            ticks++
            if (ticks == tickCount) {
                callback()
            }
            // Each tap expires after delayMillis. Example: tickCount 3, delay 500 means three taps
            // within 500 ms fire once. Further taps do not fire again until the count drops below
            // 3.
            launch {
                delay(delayMillis)
                ticks--
            }
        }
    }
}

fun View.detectMultipleTicks(
    tickCount: Int,
    delayMillis: Long,
    clickListener: View.OnClickListener
) {
    val tickCallback = createTickCallback(tickCount, delayMillis) {
        clickListener.onClick(this)
    }
    // This replaces any existing click listener on the view.
    setOnClickListener {
        tickCallback.invoke()
    }
}
