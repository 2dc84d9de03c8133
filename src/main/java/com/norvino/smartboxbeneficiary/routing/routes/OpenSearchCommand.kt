/*
 * Builds a command that opens SearchActivity with a predictive-search flag and the current box id
 * in its extras.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.search.activities.SearchActivity

/**
 * showPredictiveSearch has a default but sits before the required boxId, so callers that skip it
 * must pass boxId by name.
 */
class OpenSearchCommand(
    activity: Activity,
    showPredictiveSearch: Boolean = true,
    boxId: String
) : OpenActivityCommand<SearchActivity>(
    SearchActivity::class.java,
    activity,
    asBundle(showPredictiveSearch, boxId)
) {
    companion object {
        const val TAG = "OpenSearchCommand"

        fun asBundle(showPredictiveSearch: Boolean, boxId: String) = bundleOf(
            "SearchActivity.SHOW_PREDICTIVE_SEARCH" to showPredictiveSearch,
            "SearchActivity.currentBoxId" to boxId
        )
    }
}
