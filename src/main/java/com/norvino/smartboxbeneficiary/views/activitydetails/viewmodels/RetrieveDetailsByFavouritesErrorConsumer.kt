/*
 * Error handler that only writes a debug log line; the throwable itself is neither logged nor
 * rethrown.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.functions.Consumer

object RetrieveDetailsByFavouritesErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.d("ActivityDetailViewModel", "Could not load activity.")
    }
}
