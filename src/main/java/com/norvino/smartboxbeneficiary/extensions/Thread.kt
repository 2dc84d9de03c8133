/*
 * Reports whether the calling thread is the Android main looper's thread.
 */
package com.norvino.smartboxbeneficiary.extensions

import android.os.Looper

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
