/*
 * Turns a failed favourite update into an error on the model's favourite state, keeping the rest
 * of that state by copying it.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.viewmodels

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import io.reactivex.functions.Consumer

class FavouriteUpdateErrorConsumer(
    private val handler: FavouriteClickHandler,
    private val isFavourite: Boolean
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        Log.d("ActivityDetailViewModel", "Error updating favourite.", e)

        handler.model.updateFavouriteState(
            handler.model.currentFavouriteState.copy(
                error = when {
                    // Being offline takes priority: with no network a NetworkError is set whether
                    // the update was an add or a removal.
                    !handler.hasNetwork -> IFavouritesManager.FavouriteError.NetworkError(
                        isFavourite = isFavourite
                    )
                    // Otherwise the flag from before the click picks the case: true means the
                    // removal failed, false means adding failed.
                    isFavourite -> IFavouritesManager.FavouriteError.RemoveError(isFavourite = isFavourite)
                    else -> IFavouritesManager.FavouriteError.AddError(isFavourite = isFavourite)
                }
            )
        )
    }
}
