/*
 * Declares the contract for adding, removing, toggling and fetching a product's favourite
 * activities, with every call returning an Rx Completable or Single that callers subscribe to for
 * the outcome. It also defines the error, loading-state and click-action types that pair those
 * outcomes with list positions.
 */
package com.norvino.smartboxbeneficiary.views.favourites.viewmodels

import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivities
import com.norvino.smartboxbeneficiary.api.model.ProductFavoriteActivitiesDetailed
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.Completable
import io.reactivex.Single

interface IFavouritesManager {
    fun updateFavourite(
        productId: String?,
        favouriteId: String?,
        isFavourite: Boolean?
    ): Completable

    fun addFavourite(
        productId: String?,
        activityId: String?,
        language: String?,
        brand: String?,
        country: String?
    ): Completable

    fun deleteFavourite(productId: String?, favouriteId: String?): Completable

    fun getFavouritesDetailed(productId: String?): Single<ProductFavoriteActivitiesDetailed>

    fun getFavourites(productId: String?): Single<ProductFavoriteActivities>

    /**
     * The three positional errors each carry an optional position and favourite flag, both null by
     * default; FetchError carries no data and is one shared instance.
     */
    sealed class FavouriteError {
        class NetworkError(val position: Int? = null, val isFavourite: Boolean? = null) : FavouriteError()
        class AddError(val position: Int? = null, val isFavourite: Boolean? = null) : FavouriteError()
        class RemoveError(val position: Int? = null, val isFavourite: Boolean? = null) : FavouriteError()
        object FetchError : FavouriteError()
    }

    /**
     * Both fields default to null, so FavouritesState() means that neither an error nor a loading
     * flag has been set.
     */
    data class FavouritesState(
        val error: FavouriteError? = null,
        val isLoading: Boolean? = null
    )

    /**
     * position is passed to the ClickAction base, while rvPosition is kept as a separate field on
     * this class.
     */
    class ActivityFavouriteClickAction(
        position: Int,
        val activityId: String,
        val isFavourite: Boolean,
        val rvPosition: Int
    ) : ClickAction(position)
}
