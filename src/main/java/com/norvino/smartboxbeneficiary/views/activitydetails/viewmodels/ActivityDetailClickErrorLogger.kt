/*
 * Handles a Throwable by logging it at verbose level under the ActivityDetailViewModel tag, and
 * does nothing else with it.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.functions.Consumer

internal object ActivityDetailClickErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.v("ActivityDetailViewModel", "There was an error in ctaClick or seeAllClick", it)
    }
}
