/*
 * Acts as a store block that fetches the details of one activity in a box and records them in the
 * store. It reads the box's productId and the activity from state, and stops if the
 * "retrieveActivity" flag in BoxesActions.disposableMap is false. An activity that is not
 * completed is requested through ProductApi; a completed one ends straight away with the copy
 * already in state. Each path dispatches RetrieveActivityEnd carrying shouldUpdateId. The success
 * paths also dispatch LoadingEnd, while the error path sets a global error instead.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.getActivity
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.models.api.toActivity
import com.norvino.smartboxbeneficiary.extensions.models.isCompleted
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.RetrieveActivityEnd
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.RetrieveActivityStart
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.rxkotlin.subscribeBy
import tw.geothings.rekotlin.StoreType

internal class RetrieveActivityBlock(
    private val boxId: String,
    private val activityId: String,
    private val shouldUpdateId: Boolean
) :
    (NorvinoState, StoreType<NorvinoState>) -> Nothing? {
    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        // The brand from remote configuration is sent as the country of the request.
        val country = FirebaseRemoteConfiguration.brand
        // Throws NullPointerException when the box or its productId is missing. When no activity
        // has activityId, nothing is requested.
        val productId = state.boxes.boxes[boxId]!!.productId!!
        // If several activities share activityId, the first one in list order is used.
        val activity =
            state.boxes.boxes[boxId]!!.activities!!.firstOrNull { it.id == activityId } ?: return null
        val isActivityCompleted = activity.isCompleted()
        // toLowerCase is called without a locale, so it lowercases with the device's default
        // locale.
        val languageCode = LanguageManager.language.toLowerCase()
        val locationToDisplay = LanguageManager.location

        // Nothing is done while the "retrieveActivity" entry of the disposable map is false.
        val disposableMap = BoxesActions.disposableMap
        // A missing key or a true value lets the block proceed.
        if (disposableMap.containsKey("retrieveActivity") && disposableMap["retrieveActivity"] == false) {
            return null
        }

        Log.d("BoxesActions", "retrieveActivity ACTIVITY STATUS IS COMPLETED -> $isActivityCompleted")
        // A completed activity is never requested again; it is ended with the copy already held in
        // state.
        if (!isActivityCompleted) {
            // Start is dispatched before the request is made, so it precedes the matching End on
            // both the success and error paths.
            store.dispatch(RetrieveActivityStart(activityId))

            // A new ProductApi is built on each call for the endpoint that EndpointProvider
            // returns. No scheduler is set here, so the callbacks run wherever the returned source
            // emits.
            ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                .getActivitiesDetailsAsync(
                    productId,
                    activityId,
                    country,
                    locationToDisplay,
                    languageCode,
                    boxId
                )
                .subscribeBy(
                    onError = { error ->
                        Log.i("BoxesActions", "retrieveActivity() onError", error)
                        val appError = AppErrorFactory.from(
                            error,
                            titleResourceString = R.string.error_title_boxes
                        )

                        store.dispatch(GlobalActions.SetError(appError))
                        store.dispatch(
                            RetrieveActivityEnd(
                                activityId,
                                activity = state.getActivity(activityId),
                                shouldUpdateId = shouldUpdateId,
                                error = appError
                            )
                        )

                        Log.i("BoxesActions", "Activity retrieval failed.", error)
                    },
                    onSuccess = { apiActivity ->
                        val activity = apiActivity.toActivity(activityIndex = -1)

                        store.dispatch(
                            RetrieveActivityEnd(
                                activityId,
                                activity = activity,
                                shouldUpdateId = shouldUpdateId
                            )
                        )

                        store.dispatch(GlobalActions.LoadingEnd)

                        Log.i("BoxesActions", "Activity retrieval successfully completed.")
                    }
                )
        } else {
            // This path makes no request and dispatches no RetrieveActivityStart; the activity
            // comes from the state passed to invoke.
            store.dispatch(
                RetrieveActivityEnd(
                    activityId,
                    activity = state.getActivity(activityId),
                    shouldUpdateId = shouldUpdateId
                )
            )

            store.dispatch(GlobalActions.LoadingEnd)
        }
        // Null is returned on every path, including before the asynchronous request has finished.
        return null
    }
}
