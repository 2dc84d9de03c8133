/*
 * Error handler that logs the throwable at error level under the view model's tag; it changes no
 * state.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.functions.Consumer

object RetrieveDetailsErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.e(
            "ActivityDetailViewModel",
            "There was an error retrieving most recent",
            e
        )
    }
}
