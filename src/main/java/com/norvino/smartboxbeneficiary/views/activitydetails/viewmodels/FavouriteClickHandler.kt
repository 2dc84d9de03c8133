/*
 * Toggles an activity's favourite flag when called with activity and product ids, subscribing
 * success, error and completion handlers that reach the model through this handler.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class FavouriteClickHandler(
    val model: ActivityDetailViewModel,
    val hasNetwork: Boolean
) : (String, String) -> Disposable {

    override fun invoke(activityId: String, productId: String): Disposable {
        // A missing value counts as not favourite; this flag from before the click goes to both
        // result handlers.
        val isFavourite = model.activityFavourite.value ?: false

        // The subscription is added to the model's disposables so it is disposed along with them.
        return model.favouritesManager.updateFavourite(productId, activityId, isFavourite)
            .doOnComplete(FavouriteCompletedAction(this, activityId, productId))
            .subscribe(
                FavouriteUpdateSuccessAction(this, isFavourite),
                FavouriteUpdateErrorConsumer(this, isFavourite)
            )
            .addTo(model.disposables)
    }
}
