/*
 * Boolean checks on a LiveData's current value, plus two rate-limiting wrappers that each return a
 * MediatorLiveData fed from the source. Both wrappers schedule a Runnable on a main-looper
 * Handler, so their timing runs on the main thread, and the mediator only receives source values
 * while it has an active observer.
 */
package com.norvino.smartboxbeneficiary.extensions.livedata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun LiveData<Boolean?>.isTrue() = this.value == true

fun LiveData<Boolean?>.isFalse() = this.value == false

// Passes a value on, then ignores further values until duration has passed
fun <T> LiveData<T>.throttle(duration: Long = 1000): MediatorLiveData<T> {
    val mld = object : MediatorLiveData<T>() {
        // Non-null while a throttle window is open. It holds the last passed value only as a
        // marker.
        var locker: Any? = null
    }
    val handler = Handler(Looper.getMainLooper())
    val runnable = Runnable { mld.locker = null }
    mld.addSource(this) { newValue ->
        if (mld.locker == null) {
            mld.value = newValue
            // A null value leaves locker null, so it opens no window and the next value passes at
            // once.
            mld.locker = newValue
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, duration)
        }
    }

    return mld
}

// Emits the latest value once no new value arrived for duration
fun <T> LiveData<T>.debounce(duration: Long = 1000): MediatorLiveData<T> {
    val mld = MediatorLiveData<T>()
    val handler = Handler(Looper.getMainLooper())
    // Reads the source's value when the timer fires, so the value emitted is the latest one and
    // the lambda's argument is never used.
    val runnable = Runnable { mld.value = this.value }
    mld.addSource(this) {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, duration)
    }
    return mld
}
