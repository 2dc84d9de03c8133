package com.norvino.smartboxbeneficiary.system.utilities

/**
 * The app's log. Before init, and after init(false), debug and verbose lines are dropped; info,
 * warning and error lines always reach android.util.Log.
 */
object Log {

    private var isDebug = false

    fun init(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    fun v(tag: String, message: String, throwable: Throwable? = null) {
        if (isDebug) android.util.Log.v(tag, message, throwable)
    }

    fun d(tag: String, message: String, throwable: Throwable? = null) {
        if (isDebug) android.util.Log.d(tag, message, throwable)
    }

    fun i(tag: String, message: String, throwable: Throwable? = null) {
        android.util.Log.i(tag, message, throwable)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        android.util.Log.w(tag, message, throwable)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        android.util.Log.e(tag, message, throwable)
    }
}
