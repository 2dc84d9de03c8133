/*
 * Loads the ratings of one activity as a rekotlin async action: it dispatches a start action,
 * requests the ratings from the product API and reports the outcome through further dispatches. On
 * failure it dispatches a global error and an end action that carries the unchanged activity
 * together with that error. On success it dispatches an end action with a copy of the activity
 * holding the mapped ratings, followed by a loading-end action.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.extensions.models.api.toRating
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.rxkotlin.subscribeBy
import tw.geothings.rekotlin.StoreType

internal class ActivityRatingsRetriever(
        private val productId: String,
        private val activity: Activity): (NorvinoState, StoreType<NorvinoState>) -> Nothing? {
    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        // The current language, lowercased, goes to the API as the lang parameter, so the ratings
        // come back for that language.
        val language = LanguageManager.language.toLowerCase()
        // Start is dispatched synchronously before the request is made, so the store sees it
        // before either end action.
        store.dispatch(BoxesActions.RetrieveActivityRatingsStart)
        ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
            .getActivityRatingsAsync(productId, activity.id, lang = language, offset = 0)
                .subscribeBy(onError = {
                    val error = AppErrorFactory.from(it, R.string.error_title_boxes)
                    store.dispatch(GlobalActions.SetError(error))
                    store.dispatch(BoxesActions.RetrieveActivityRatingsEnd(activity, error))
                    Log.i("BoxesActions", "Activity ratings retrieval failed.", it)
                }, onSuccess = {
                    val activityWithRatings = activity.copy(ratings = it.data.map { it.toRating() })
                    store.dispatch(BoxesActions.RetrieveActivityRatingsEnd(activityWithRatings))
                    store.dispatch(GlobalActions.LoadingEnd)
                    Log.i("BoxesActions", "Activity Ratings retrieval successfully completed.")
                })
        // This returns before the request completes, and the results arrive later through the
        // dispatches in the callbacks.
        return null
    }
}
