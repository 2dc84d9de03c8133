/*
 * Maps fetched activity details to an Activity, publishes it to mainStore and clears the global
 * loading state before emitting it.
 */
package com.norvino.smartboxbeneficiary.services.activity.transformers

import com.norvino.smartboxbeneficiary.api.model.ActivityDetails
import com.norvino.smartboxbeneficiary.extensions.models.api.toActivity
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class UpdateStoreTransformer : SingleTransformer<ActivityDetails, Activity> {
    companion object {
        /**
         * Tag used for the success log line.
         */
        const val TAG = "UpdateStoreTransformer"
    }

    override fun apply(upstream: Single<ActivityDetails>): SingleSource<Activity> {
        return upstream.flatMap {
            Single.just(it).map {
                val activity = it.toActivity(-1)

                // RetrieveNewActivityEnd is dispatched before LoadingEnd, so the activity is
                // already in the store when loading is marked finished. An upstream error skips
                // both dispatches and the log.
                mainStore.dispatch(BoxesActions.RetrieveNewActivityEnd(activity))
                mainStore.dispatch(GlobalActions.LoadingEnd)

                Log.i(TAG, "Activity(${activity}) retrieval successfully completed.")

                activity
            }
        }
    }
}
