package com.norvino.beneficiary.data.vouchers.legacy.utils

import android.util.Log

/**
 * Writes to Android's log under the caller's tag. An instance is handed around by Koin; the
 * companion is the same logger for callers that use it statically (`Logger.d(TAG, "...")`).
 */
open class Logger {

    fun d(tag: String, message: String?, throwable: Throwable? = null) {
        Log.d(tag, message.orEmpty(), throwable)
    }

    fun debug(tag: String, message: String?, throwable: Throwable? = null) = d(tag, message, throwable)

    fun log(tag: String, message: String?) = d(tag, message)

    fun i(tag: String, message: String?, throwable: Throwable? = null) {
        Log.i(tag, message.orEmpty(), throwable)
    }

    fun info(tag: String, message: String?, throwable: Throwable? = null) = i(tag, message, throwable)

    fun w(tag: String, message: String?, throwable: Throwable? = null) {
        Log.w(tag, message.orEmpty(), throwable)
    }

    fun warn(tag: String, message: String?, throwable: Throwable? = null) = w(tag, message, throwable)

    fun e(tag: String, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message ?: throwable?.message.orEmpty(), throwable)
    }

    fun e(tag: String, throwable: Throwable) = e(tag, null, throwable)

    fun error(tag: String, message: String? = null, throwable: Throwable? = null) = e(tag, message, throwable)

    companion object : Logger()
}
