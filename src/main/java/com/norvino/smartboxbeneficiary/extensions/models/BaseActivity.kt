/*
 * Null-safe status and coordinate checks on a BaseActivity, each returning false for a null
 * receiver; the status checks compare against Activity.Status constants.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity

fun BaseActivity?.isPreloaded(): Boolean {
    return this?.status == Activity.Status.PRELOADED
}

fun BaseActivity?.isLoaded(): Boolean {
    return this?.status == Activity.Status.LOADED
}

fun BaseActivity?.isCompleted(): Boolean {
    return this?.status == Activity.Status.COMPLETE
}

fun BaseActivity?.hasValidCoordinates(): Boolean {
    return this?.coordinates != null
}
