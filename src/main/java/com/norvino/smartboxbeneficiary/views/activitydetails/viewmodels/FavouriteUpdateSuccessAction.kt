/*
 * Handles a successful favourite update by clearing any error on the model's favourite state and
 * logging an analytics event tagged with the detail screen's class name.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.extensions.logFavouriteAdded
import com.norvino.smartboxbeneficiary.extensions.logFavouriteRemoved
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import io.reactivex.functions.Action

class FavouriteUpdateSuccessAction(
    private val handler: FavouriteClickHandler,
    private val isFavourite: Boolean
) : Action {

    override fun run() {
        Log.d("ActivityDetailViewModel", "Updated the favourite with success.")
        // Copying with a null error keeps the other favourite state fields and drops any earlier
        // failure.
        handler.model.updateFavouriteState(handler.model.currentFavouriteState.copy(error = null))

        // The flag holds the state before the click, so true means the activity was just removed
        // from favourites and false means it was just added.
        when (isFavourite) {
            true -> TrackingManager.logFavouriteRemoved(
                handler.model.fullActivityId.boxId,
                handler.model.fullActivityId.activityId,
                ActivityDetailActivity::class.java.simpleName
            )
            else -> TrackingManager.logFavouriteAdded(
                handler.model.fullActivityId.boxId,
                handler.model.fullActivityId.activityId,
                ActivityDetailActivity::class.java.simpleName
            )
        }
    }
}
