/*
 * Installs itself as RxJava's global error handler when constructed, and sends every error routed
 * there to the log and to Crashlytics.
 */
package com.norvino.smartboxbeneficiary.system

import com.crashlytics.android.Crashlytics
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

class DefaultRxJavaErrorHandler : Consumer<Throwable> {

    companion object {
        private const val TAG = "DefaultRxJavaErrorHandler"
    }

    // Registers this instance as the global RxJava error handler
    init {
        // Any previously installed global handler is replaced.
        RxJavaPlugins.setErrorHandler(this)
    }

    override fun accept(t: Throwable) {
        Log.e(TAG, "RxJava FATAL ERROR - caught to avoid crash", t)
        Crashlytics.logException(t)
    }

}
