/*
 * Logs any error from the merged stream of map click events at verbose level under the view
 * model's tag, passing the throwable along with the message.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.functions.Consumer

internal object BindClicksErrorLogger: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.v(
            "BoxMapViewModel",
            "There was an error in the merge of boxMapFabListClicks, boxMapDateFilterClicks, boxMapSearchClicks, boxMapSearchClicks, cancelSearchClicks, boxMapFabCenterClicks",
            t
        )
    }
}
